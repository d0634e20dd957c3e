/*
 * Checks the two view-right calls of SouPermUtils against example/data.json. The file is reloaded
 * before each test with user 1001 set, so a grant saved in one test never reaches the next. The
 * source-bill right depends on a grant for the bill's org and the current user. The bill right
 * also needs a grant naming the entity's app, and for a bill id that does not exist it throws
 * rather than returning false.
 */
package kd.scm.pur.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;

/** The view rights on the sample bill of example/data.json, whose one grant is for user 1001. */
class SouPermUtilsTest {

    @BeforeEach
    void loadData() throws IOException {
        Store.load("example/data.json");
        // Set per test because the first test switches to user 1002 partway through.
        RequestContext.get().setUserId("1001");
    }

    @Test
    void sourceBillRightNeedsAGrantForTheBillOrg() {
        assertTrue(SouPermUtils.hasSouBillViewRightForOrg(701L, "pur_saloutstock", "im_purreceivebill"));
        // Bill 999 is not in the data, yet this check answers false instead of throwing, unlike
        // the bill check below.
        assertFalse(SouPermUtils.hasSouBillViewRightForOrg(999L, "pur_saloutstock", "im_purreceivebill"));
        RequestContext.get().setUserId("1002");
        assertFalse(SouPermUtils.hasSouBillViewRightForOrg(701L, "pur_saloutstock", "im_purreceivebill"));
    }

    @Test
    void billRightNeedsAGrantForTheEntityApp() {
        final MainEntityType type = EntityMetadataCache.getDataEntityType("pur_saloutstock");
        assertFalse(SouPermUtils.hasBillViewRightForOrg("pur_saloutstock", 701L, type));
        final DynamicObject grant = new DynamicObject();
        grant.set("user", 1001L);
        grant.set("org", 1L);
        grant.set("app", "pur");
        grant.set("entity", "pur_saloutstock");
        grant.set("item", "47150e89000000ac");
        // Saved without an id, so the store gives the grant the next free id in perm_grant, next
        // to the sample grant.
        Store.save("perm_grant", grant);
        assertTrue(SouPermUtils.hasBillViewRightForOrg("pur_saloutstock", 701L, type));
        final KDBizException missing = assertThrows(KDBizException.class,
                () -> SouPermUtils.hasBillViewRightForOrg("pur_saloutstock", 999L, type));
        assertEquals("【pur_saloutstock】目标单据不存在！", missing.getMessage());
    }
}

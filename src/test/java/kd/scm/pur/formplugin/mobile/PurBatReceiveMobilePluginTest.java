/*
 * Drives the batch receive form as a user would and checks the outcome. Each test opens the form
 * on bill 701 with freshly loaded data, then types, clicks and opens F7 lists. It then checks the
 * model, the shown messages, the enabled toolbar and the saved receipts. Tests without EAS push
 * purchase orders into im_purreceivebill under the local rule R1. The EAS tests start a server,
 * publish its address in "eas.url" and receive through it, so nothing is stored locally. Teardown
 * clears the property and stops the server, so later tests take the local path again.
 */
package kd.scm.pur.formplugin.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import eas.EasServer;
import host.FormHost;
import host.FormView;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;

/** The batch receive form as the host opens it on the sample bill of example/data.json. */
class PurBatReceiveMobilePluginTest {
    /**
     * JUnit makes a new instance per test, so this stays null unless that test called openWithEas.
     */
    private EasServer eas;

    @BeforeEach
    void loadData() throws IOException {
        Store.load("example/data.json");
    }

    @AfterEach
    void stopEas() {
        // Cleared even when no server ran, so no later test is sent to a stopped address.
        System.clearProperty("eas.url");
        if (eas != null) {
            eas.stop();
        }
    }

    /**
     * A null fromType leaves the parameter out altogether; the tests pass only "list", which makes
     * the form close after a successful receive.
     */
    private static FormView open(final String fromType) throws Exception {
        final Map<String, Object> customParams = new HashMap<>();
        customParams.put("pkId", 701L);
        if (fromType != null) {
            customParams.put("fromType", fromType);
        }
        return FormHost.open("pur_batreceive_mob", customParams);
    }

    private FormView openWithEas() throws Exception {
        eas = new EasServer(Collections.singletonMap("EAS-R1", "EAS order to receipt"));
        System.setProperty("eas.url", eas.getUrl());
        // The property must be set before opening, because the rule list is fetched while the form
        // opens.
        return open(null);
    }

    private static DynamicObject row(final FormView view, final int row) {
        return view.getModel().getEntryEntity("entryentity").get(row);
    }

    private static List<String> choices(final FormView view) {
        final List<String> values = new ArrayList<>();
        for (final ComboItem item : view.<ComboEdit>getControl("botplist").getComboItems()) {
            values.add(item.getValue());
        }
        return values;
    }

    private static List<Object> ids(final List<DynamicObject> objects) {
        final List<Object> ids = new ArrayList<>();
        objects.forEach(object -> ids.add(object.getPkValue()));
        return ids;
    }

    private static boolean showed(final FormView view, final String text) {
        // Matches on a substring, so a test may check just part of a message, such as the bill
        // number.
        return view.getShown().stream().anyMatch(shown -> shown.contains(text));
    }

    @Test
    void refusesBillWithoutOpenEntry() throws Exception {
        // Every entry gets status B; opening is then cancelled, and the cancel message is the only
        // thing shown.
        Store.get("pur_saloutstock", 701).getDynamicObjectCollection("materialentry")
                .forEach(entry -> entry.set("entrystatus", "B"));
        assertEquals(Collections.singletonList("cancelled: 当前单据所有行状态为已关闭，无法继续收货。"), open(null).getShown());
    }

    @Test
    void loadsOpenEntriesWithDefaultWarehouse() throws Exception {
        final FormView view = open(null);
        assertEquals("SO-001", view.getModel().getValue("billno"));
        assertEquals(601L, view.getModel().getValue("supplier"));
        assertEquals("ORG01", ((DynamicObject) view.getModel().getValue("org")).get("number"));
        assertEquals(2, view.getModel().getEntryEntity("entryentity").size());
        // BigDecimal.equals compares scale, so the expected 6.0 and 5.0 must keep the data's one
        // decimal place.
        assertEquals(Arrays.asList(7011L, new BigDecimal("6.0")), Arrays.asList(row(view, 0).get("entryid"),
                row(view, 0).get("receiveqty")));
        assertEquals(Arrays.asList(7012L, new BigDecimal("5.0")), Arrays.asList(row(view, 1).get("entryid"),
                row(view, 1).get("receiveqty")));
        for (final DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
            // Both rows get the same default warehouse 11 and location 21.
            assertEquals(Arrays.asList(11L, 21L), Arrays.asList(row.get("warehouse_id"), row.get("location_id")));
        }
        // The page cache holds strings, hence "true" rather than a Boolean.
        assertEquals("true", view.getPageCache().get("qcode"));
    }

    @Test
    void offersEnabledLocalRulesElsePlaceholder() throws Exception {
        assertEquals(Collections.singletonList("R1"), choices(open(null)));
        // With the only local rule disabled, the list is empty and the value blank. Only with no
        // rule at all is the placeholder 500 offered and selected.
        Store.get("botp_rule", "R1").set("enabled", false);
        final FormView noneEnabled = open(null);
        assertEquals(Collections.emptyList(), choices(noneEnabled));
        assertEquals("", noneEnabled.getModel().getValue("botplist"));
        Store.table("botp_rule").clear();
        final FormView noRule = open(null);
        assertEquals(Collections.singletonList("500"), choices(noRule));
        assertEquals("500", noRule.getModel().getValue("botplist"));
    }

    @Test
    void warehouseListIsLimitedToTheOrg() throws Exception {
        final FormView view = open(null);
        // The F7 lists warehouses 11 and 12. With the org cleared, the F7 is cancelled (null) and
        // a message is shown.
        assertEquals(Arrays.asList(11L, 12L), ids(view.f7("warehouse", 0)));
        view.getModel().setValue("org", null);
        assertNull(view.f7("warehouse", 0));
        assertTrue(showed(view, "message: 收货单无收货方不能添加仓库。"));
    }

    @Test
    void locationListIsLimitedToTheRowWarehouse() throws Exception {
        final FormView view = open(null);
        assertEquals(Arrays.asList(21L, 22L), ids(view.f7("location", 1)));
        // Warehouse 12 has no locations in the data, which gives an empty list; an empty warehouse
        // cancels the F7 instead.
        view.type("warehouse", 1, 12L);
        assertEquals(Collections.emptyList(), view.f7("location", 1));
        view.type("warehouse", 1, null);
        assertNull(view.f7("location", 1));
        assertTrue(showed(view, "message: 请先设置仓库。"));
    }

    @Test
    void plusAndMinusStayWithinRemainingQty() throws Exception {
        final FormView view = open(null);
        view.type("receiveqty", 0, new BigDecimal("5"));
        view.click("addimg");
        view.click("addimg");
        // Starting at 5, two plus clicks stop at the remaining 6 instead of 7; from 1, two minus
        // clicks stop at 0 instead of -1.
        assertEquals(new BigDecimal("6"), row(view, 0).get("receiveqty"));
        view.type("receiveqty", 0, BigDecimal.ONE);
        view.click("minimg");
        view.click("minimg");
        assertEquals(BigDecimal.ZERO, row(view, 0).get("receiveqty"));
    }

    @Test
    void typedQtyAboveRemainingIsPutBack() throws Exception {
        final FormView view = open(null);
        // Row 1 has 5.0 remaining; typing 6 shows a tip and restores 5.0 with its scale.
        view.type("receiveqty", 1, new BigDecimal("6"));
        assertTrue(showed(view, "tip: 收货数量不能大于发货数量。"));
        assertEquals(new BigDecimal("5.0"), row(view, 1).get("receiveqty"));
    }

    @Test
    void receivesByPushingOrders() throws Exception {
        final FormView view = open(null);
        view.type("receiveqty", 0, new BigDecimal("3"));
        // Row 1 gets warehouse 12 but keeps location 21, and the receipt carries both as they are.
        view.type("warehouse", 1, 12L);
        view.click("mbarreceive");
        // Both rows go into one receipt, id 1, saved with status C. Its entries are matched back
        // by srcbillentryid, the order entries 5011 and 5012, not the form's 7011 and 7012.
        assertEquals(1, Store.table("im_purreceivebill").size());
        final DynamicObject bill = Store.get("im_purreceivebill", 1);
        assertEquals("C", bill.get("billstatus"));
        final Map<Object, List<Object>> entries = new HashMap<>();
        bill.getDynamicObjectCollection("billentry").forEach(entry -> entries.put(entry.get("srcbillentryid"),
                Arrays.asList(entry.get("qty"), entry.get("warehouse_id"), entry.get("location_id"))));
        assertEquals(Arrays.asList(new BigDecimal("3"), 11L, 21L), entries.get(5011L));
        assertEquals(Arrays.asList(new BigDecimal("5.0"), 12L, 21L), entries.get(5012L));
        assertTrue(showed(view, "收货单号：" + bill.get("billno")));
        // Opened without fromType, the form stays open and re-enables the toolbar; opened from the
        // list, it closes instead.
        assertFalse(view.isClosed());
        assertEquals(Boolean.TRUE, view.getEnabled().get("mtoolbarap"));
        final FormView fromList = open("list");
        // Zeroing row 1 leaves one row to push, so the second receipt, id 2, has a single entry.
        fromList.type("receiveqty", 1, BigDecimal.ZERO);
        fromList.click("mbarreceive");
        assertTrue(fromList.isClosed());
        assertEquals(1, Store.get("im_purreceivebill", 2).getDynamicObjectCollection("billentry").size());
    }

    @Test
    void showsWhyNothingIsPushed() throws Exception {
        final FormView view = open(null);
        // Zero on both rows leaves nothing to push; each refusal below still re-enables the
        // toolbar.
        view.type("receiveqty", 0, BigDecimal.ZERO);
        view.type("receiveqty", 1, BigDecimal.ZERO);
        view.click("mbarreceive");
        assertTrue(showed(view, "error: 没有选择分录或者所选分录收货数量为0。"));
        assertEquals(Boolean.TRUE, view.getEnabled().get("mtoolbarap"));
        // With no rules, the placeholder is selected on opening, and receiving under it is
        // refused.
        Store.table("botp_rule").clear();
        final FormView noRule = open(null);
        noRule.click("mbarreceive");
        assertTrue(showed(noRule, "error: 无可用转换规则无法生成收货单。"));
        assertEquals(Boolean.TRUE, noRule.getEnabled().get("mtoolbarap"));
    }

    @Test
    void showsFailedPushAndSave() throws Exception {
        final FormView view = open(null);
        // The rule is disabled after the form opened, so it is still offered but the push fails on
        // it.
        Store.get("botp_rule", "R1").set("enabled", false);
        view.click("mbarreceive");
        assertTrue(showed(view, "error: 下推收货单失败 : 1 row(s) failedConversion rule R1 is missing or disabled.。"));
        assertEquals(Boolean.TRUE, view.getEnabled().get("mtoolbarap"));
        Store.get("botp_rule", "R1").set("enabled", true);
        final FormView noWarehouse = open(null);
        // Clearing row 2's warehouse lets the push through but fails the save, so nothing is
        // stored.
        noWarehouse.type("warehouse", 1, null);
        noWarehouse.click("mbarreceive");
        assertTrue(showed(noWarehouse, "message: 保存收货单失败。 | 1 error(s): Row 2: the warehouse is empty."));
        assertEquals(Boolean.TRUE, noWarehouse.getEnabled().get("mtoolbarap"));
        assertTrue(Store.table("im_purreceivebill").isEmpty());
    }

    @Test
    void offersEasRulesElsePlaceholder() throws Exception {
        assertEquals(Collections.singletonList("EAS-R1"), choices(openWithEas()));
        // "eas.url" is still set, so this second open asks the same server. The server refuses the
        // entry that lacks a purchase order, and the form falls back to the placeholder.
        Store.get("pur_saloutstock", 701).getDynamicObjectCollection("materialentry").get(1).set("pobillid", null);
        assertEquals(Collections.singletonList("500"), choices(open(null)));
    }

    @Test
    void receivesThroughEas() throws Exception {
        final FormView view = openWithEas();
        view.type("receiveqty", 0, new BigDecimal("3"));
        view.click("mbarreceive");
        assertTrue(showed(view, "message: 收货成功。"));
        // EAS-RCV-1 is the first number the server hands out, and rows sharing a purchase order
        // share it.
        assertTrue(showed(view, "收货单号：EAS-RCV-1}"));
        // After the EAS receipt, row 0 reads 6.0 again rather than the typed 3, and no local
        // receipt exists.
        assertEquals(new BigDecimal("6.0"), row(view, 0).get("receiveqty"));
        assertTrue(Store.table("im_purreceivebill").isEmpty());
    }

    @Test
    void showsEasRefusalAndEnablesToolbar() throws Exception {
        final FormView view = openWithEas();
        // Row 2 without a warehouse makes EAS report that row's error. It is shown as a message,
        // and no bill number is shown.
        view.type("warehouse", 1, null);
        view.click("mbarreceive");
        assertTrue(showed(view, "message: Entry 7012: no warehouse."));
        assertEquals(Boolean.TRUE, view.getEnabled().get("mtoolbarap"));
        assertFalse(showed(view, "收货单号"));
    }
}

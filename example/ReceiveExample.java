/*
 * Runs the batch receive form on sample bill 701 and prints what it produced. It prints the form's
 * rows after opening, the rule choices, the receipts in the store after receiving, and two
 * view-right checks. The data is loaded and user 1001 set before anything reads them. When EAS is
 * used, the EasServer is started and its address published in "eas.url" before the form opens,
 * since ReceiptUtil reads that property on every call, and the server is stopped at the end.
 */
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import eas.EasServer;
import host.FormHost;
import host.FormView;
import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.field.ComboEdit;
import kd.scm.pur.common.utils.SouPermUtils;

/**
 * The start: does the host's part around the batch receive form on the sample bill. With the
 * argument "eas" it receives through the EAS stand-in instead of pushing purchase orders.
 */
public class ReceiveExample {

    public static void main(final String[] args) throws Exception {
        // Store.load clears every table before reading, so each run starts from the file's data
        // alone.
        Store.load("example/data.json");
        // User 1001 holds the one grant in the sample data, so the two permission prints depend on
        // this id.
        RequestContext.get().setUserId("1001");
        EasServer eas = null;
        if (args.length > 0 && "eas".equals(args[0])) {
            eas = new EasServer(Collections.singletonMap("EAS-R1", "EAS order to receipt"));
            // The rule list is asked for while the form opens, so this property must be set before
            // FormHost.open.
            System.setProperty("eas.url", eas.getUrl());
        }
        final Map<String, Object> customParams = new HashMap<>();
        // pkId picks the bill to receive against; 701 is the sample bill of example/data.json.
        customParams.put("pkId", 701L);
        final FormView view = FormHost.open("pur_batreceive_mob", customParams);
        for (final DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
            System.out.println("row: entry " + row.get("entryid") + ", order entry " + row.get("poentryid")
                    + ", receive qty " + row.get("receiveqty") + ", warehouse " + number(row, "warehouse")
                    + ", location " + number(row, "location"));
        }
        System.out.println("rule choices: " + view.<ComboEdit>getControl("botplist").getComboItems());
        // Typing makes row 0 the current row and runs the plug-in's change handling, so a quantity
        // above the remaining one would be put back.
        view.type("receiveqty", 0, new BigDecimal("3"));
        view.click("mbarreceive");
        // When pushing orders, one receipt holds both rows. Through EAS nothing lands in this
        // table, and the bill number shows only in the form's messages.
        for (final DynamicObject bill : Store.table("im_purreceivebill").values()) {
            System.out.println("receipt " + bill.get("billno") + ", status " + bill.get("billstatus"));
            for (final DynamicObject entry : bill.getDynamicObjectCollection("billentry")) {
                System.out.println("  order entry " + entry.get("srcbillentryid") + ", qty " + entry.get("qty")
                        + ", warehouse " + entry.get("warehouse_id") + ", location " + entry.get("location_id"));
            }
        }
        System.out.println("view right on the receipts for the bill's org: "
                + SouPermUtils.hasSouBillViewRightForOrg(701L, "pur_saloutstock", "im_purreceivebill"));
        // With the sample data alone this prints false, because the bill right also needs a grant
        // for the entity's app.
        System.out.println("view right on the bill: " + SouPermUtils.hasBillViewRightForOrg("pur_saloutstock", 701L,
                EntityMetadataCache.getDataEntityType("pur_saloutstock")));
        if (eas != null) {
            eas.stop();
        }
    }

    /**
     * Base data fields may be empty, so a missing warehouse or location prints as null instead of
     * failing.
     */
    private static Object number(final DynamicObject row, final String field) {
        return row.getDynamicObject(field) == null ? null : row.getDynamicObject(field).get("number");
    }
}

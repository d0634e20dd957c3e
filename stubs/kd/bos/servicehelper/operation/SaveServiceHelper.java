package kd.bos.servicehelper.operation;

import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** Stand-in for the host platform's save: a receipt entry needs a warehouse; saved bills get id, number and status A. */
public class SaveServiceHelper {

    public static OperationResult saveOperate(final String entity, final DynamicObject[] bills,
            final OperateOption option) {
        final OperationResult result = new OperationResult();
        int row = 0;
        for (final DynamicObject bill : bills) {
            for (final DynamicObject entry : bill.getDynamicObjectCollection("billentry")) {
                row++;
                // This warehouse test is the only check, for any entity, whereas the platform runs
                // the entity's own validations.
                if (entry.getLong("warehouse_id") == 0) {
                    result.addError("Row " + row + ": the warehouse is empty.");
                }
            }
        }
        if (result.isSuccess()) {
            for (final DynamicObject bill : bills) {
                Store.save(entity, bill);
                bill.set("billno", entity + "-" + bill.getPkValue());
                bill.set("billstatus", "A");
                result.getSuccessPkIds().add(bill.getPkValue());
            }
        }
        return result;
    }
}

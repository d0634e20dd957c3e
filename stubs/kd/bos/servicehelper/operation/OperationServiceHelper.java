package kd.bos.servicehelper.operation;

import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** Stand-in for the host platform's bill operations: "submit" moves status A to B, "audit" B to C. */
public class OperationServiceHelper {

    public static OperationResult executeOperate(final String operation, final String entity, final Object[] pks,
            final OperateOption option) {
        final OperationResult result = new OperationResult();
        // Only submit and audit are known here, and any other operation key fails, unlike the
        // platform, which runs the operations the entity defines.
        final String from = "submit".equals(operation) ? "A" : "audit".equals(operation) ? "B" : null;
        for (final Object pk : pks) {
            final DynamicObject bill = Store.get(entity, pk);
            if (from == null || bill == null || !from.equals(bill.getString("billstatus"))) {
                result.addError("Operation " + operation + " is not possible on " + entity + " " + pk + ".");
            } else {
                bill.set("billstatus", "A".equals(from) ? "B" : "C");
                result.getSuccessPkIds().add(pk);
            }
        }
        return result;
    }
}

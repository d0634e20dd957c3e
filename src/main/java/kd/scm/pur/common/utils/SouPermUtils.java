/*
 * Two static checks ask the permission service whether the current user holds a fixed permission
 * item on a bill, for the org read from a stored bill's main-org field. Each queries that one
 * field by primary key, then counts only a result of 1 as granted. The source-bill check returns
 * false when no record is found and uses a fixed app identifier. The other throws instead and
 * takes the app from the entity metadata.
 */
package kd.scm.pur.common.utils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class SouPermUtils
{

    // Checks the current user's view permission on the target bill for the source bill's main org
    public static boolean hasSouBillViewRightForOrg(Long sourceBillPkId, String sourceBillKey,
            String targetBillKey)
    {
        MainEntityType mainEntityType = EntityMetadataCache
                .getDataEntityType(sourceBillKey);
        // getMainOrg gives the name of the org reference field, so appending ".id" selects only
        // the org's key.
        String mainOrgField = mainEntityType.getMainOrg();
        DynamicObject dyn = QueryServiceHelper.queryOne(sourceBillKey, mainOrgField + ".id",
            new QFilter[] {new QFilter("id", "=", sourceBillPkId)});
        if (dyn != null)
        {
            // The org comes from the source record, but the permission is checked against the
            // target bill key.
            int result = PermissionServiceHelper.checkPermission(
                Long.valueOf(RequestContext.get().getUserId()),
                dyn.getLong(mainOrgField + ".id"), "SE7SAP7HR2N", targetBillKey,
                "47150e89000000ac");

            return 1 == result;
        }
        return false;
    }

    // Checks the current user's view permission on the bill for its own main org
    public static boolean hasBillViewRightForOrg(String entityId, long pk, MainEntityType mainEntityType)
    {
        String mainOrgField = mainEntityType.getMainOrg();
        DynamicObject dyn = QueryServiceHelper.queryOne(entityId, mainOrgField + ".id",
            new QFilter[] {new QFilter("id", "=", pk)});
        if (null == dyn)
        {
            // Missing records stop the caller with a localized message naming the entity id.
            String msg = ResManager.loadKDString("【%s】目标单据不存在！", "SouPermUtil_0",
                    "scm-pur-mobile", new Object[] {entityId});
            throw new KDBizException(msg);
        }
        long userId = Long.parseLong(RequestContext.get().getUserId());
        String appId = mainEntityType.getAppId();
        int result = PermissionServiceHelper.checkPermission(userId,
            dyn.getLong(mainOrgField + ".id"), appId, entityId,
            "47150e89000000ac");

        return 1 == result;
    }
}

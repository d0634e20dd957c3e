package kd.bos.servicehelper.permission;

import host.Store;
import kd.bos.orm.query.QFilter;

/** Stand-in for the host platform's permission service: 1 for a matching row of the store's perm_grant table, else 0. */
public class PermissionServiceHelper {

    public static int checkPermission(final long userId, final long orgId, final String appId, final String entity,
            final String permItem) {
        return Store.find("perm_grant", new QFilter("user", "=", userId), new QFilter("org", "=", orgId),
                new QFilter("app", "=", appId), new QFilter("entity", "=", entity), new QFilter("item", "=", permItem))
                .isEmpty() ? 0 : 1;
    }
}

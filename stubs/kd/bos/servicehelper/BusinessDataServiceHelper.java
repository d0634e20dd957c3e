package kd.bos.servicehelper;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;

/** Stand-in for the host platform's data service: the store's objects, with every property they hold. */
public class BusinessDataServiceHelper {

    /**
     * The fields argument is ignored here; the platform loads only the listed properties.
     */
    public static DynamicObject[] load(final String entity, final String fields, final QFilter[] filters) {
        return Store.find(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(final Object pk, final String entity, final String fields) {
        return Store.get(entity, pk);
    }

    /**
     * Fills the referenced base data of the objects. The store's objects and the bills a push makes
     * already hold their references as objects, so there is nothing left to fill.
     */
    public static void loadRefence(final Object[] objects, final IDataEntityType type) {
    }
}

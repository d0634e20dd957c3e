package kd.bos.entity;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for the host platform's main entity type: main org field and app id from its entity_meta row. */
public class MainEntityType implements IDataEntityType {
    private final String number;
    private final DynamicObject meta;

    public MainEntityType(final String number, final DynamicObject meta) {
        this.number = number;
        this.meta = meta;
    }

    public String getMainOrg() {
        return meta.getString("mainorg");
    }

    public String getAppId() {
        return meta.getString("appid");
    }

    /** The names that the entity's stored bills hold. */
    @Override
    public Collection<String> getProperties() {
        final Set<String> properties = new LinkedHashSet<>();
        Store.table(number).values().forEach(bill -> properties.addAll(bill.keySet()));
        return properties;
    }
}

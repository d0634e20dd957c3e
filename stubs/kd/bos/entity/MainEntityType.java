package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for the host platform's main entity type: main org field and app id from its entity_meta row. */
public class MainEntityType implements IDataEntityType {
    private final DynamicObject meta;

    public MainEntityType(final DynamicObject meta) {
        this.meta = meta;
    }

    public String getMainOrg() {
        return meta.getString("mainorg");
    }

    public String getAppId() {
        return meta.getString("appid");
    }
}

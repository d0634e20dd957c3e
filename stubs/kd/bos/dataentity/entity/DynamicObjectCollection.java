package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for the host platform's collection of entry rows. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    /** The rows' type: its properties are the names the rows hold. */
    public IDataEntityType getDynamicObjectType() {
        return () -> {
            final Set<String> properties = new LinkedHashSet<>();
            forEach(row -> properties.addAll(row.keySet()));
            return properties;
        };
    }
}

package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

/**
 * Stand-in for the host platform's data object: a map of property values. A reference is held as a
 * nested DynamicObject, and "x_id" reads the pk of the reference held under "x".
 */
public class DynamicObject extends LinkedHashMap<String, Object> {

    @Override
    public Object get(final Object key) {
        final String name = String.valueOf(key);
        if (!containsKey(name) && name.endsWith("_id")) {
            final Object ref = super.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : null;
        }
        return super.get(name);
    }

    public void set(final String name, final Object value) {
        put(name, value);
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(final String name) {
        final Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(final String name) {
        final Object value = get(name);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public BigDecimal getBigDecimal(final String name) {
        final Object value = get(name);
        return value == null ? BigDecimal.ZERO : value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(final String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(final String name) {
        return (DynamicObjectCollection) get(name);
    }
}

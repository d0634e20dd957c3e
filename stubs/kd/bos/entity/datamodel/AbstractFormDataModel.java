package kd.bos.entity.datamodel;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * Stand-in for the host platform's form model: header values and the rows of the form's one entry.
 * A field that names a base entity holds the stored object whose id is set into it; a change of
 * value fires propertyChanged.
 */
public class AbstractFormDataModel {
    private final Map<String, String> headerFields;
    private final Map<String, String> entryFields;
    private final Consumer<PropertyChangedArgs> listener;
    private final DynamicObject header = new DynamicObject();
    private final DynamicObjectCollection rows = new DynamicObjectCollection();
    private int currentRow;

    public AbstractFormDataModel(final Map<String, String> headerFields, final Map<String, String> entryFields,
            final Consumer<PropertyChangedArgs> listener) {
        this.headerFields = headerFields;
        this.entryFields = entryFields;
        this.listener = listener;
    }

    public Object getValue(final String name) {
        return getValue(name, currentRow);
    }

    public Object getValue(final String name, final int row) {
        return (entryFields.containsKey(name) ? rows.get(row) : header).get(name);
    }

    public void setValue(final String name, final Object value) {
        setValue(name, value, currentRow);
    }

    public void setValue(final String name, final Object value, final int row) {
        final DynamicObject target = entryFields.containsKey(name) ? rows.get(row) : header;
        final Object oldValue = target.get(name);
        final Object newValue = toFieldValue(name, value);
        if (!Objects.equals(oldValue, newValue)) {
            target.put(name, newValue);
            listener.accept(new PropertyChangedArgs(() -> name, row, oldValue, newValue));
        }
    }

    /**
     * This stub ignores the entry key and clears its one entry, whereas the platform clears only
     * the entry named by the key.
     */
    public void deleteEntryData(final String entryKey) {
        rows.clear();
        currentRow = 0;
    }

    /**
     * This stub ignores the entry key and appends the rows to its one entry, whereas the platform
     * adds them to the entry named by the key.
     */
    public void batchCreateNewEntryRow(final String entryKey, final TableValueSetter values) {
        for (final Map<String, Object> rowValues : values.getRows()) {
            final DynamicObject row = new DynamicObject();
            rowValues.forEach((name, value) -> row.put(name, toFieldValue(name, value)));
            rows.add(row);
        }
    }

    public DynamicObjectCollection getEntryEntity(final String entryKey) {
        return rows;
    }

    public int getEntryCurrentRowIndex(final String entryKey) {
        return currentRow;
    }

    public void setEntryCurrentRowIndex(final String entryKey, final int row) {
        currentRow = row;
    }

    /** The field's type in the form's view: the base entity it names, "combo", or "" for a plain value. */
    public String getFieldType(final String name) {
        final String type = entryFields.containsKey(name) ? entryFields.get(name) : headerFields.get(name);
        return type == null ? "" : type;
    }

    private Object toFieldValue(final String name, final Object value) {
        final String type = getFieldType(name);
        return type.isEmpty() || "combo".equals(type) || value == null || value instanceof DynamicObject ? value
                : Store.get(type, value);
    }
}

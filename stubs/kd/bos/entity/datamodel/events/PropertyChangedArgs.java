package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Stand-in for the host platform's property change event: the field and its one change. */
public class PropertyChangedArgs {
    private final IDataEntityProperty property;
    private final ChangeData change;

    public PropertyChangedArgs(final IDataEntityProperty property, final int rowIndex, final Object oldValue,
            final Object newValue) {
        this.property = property;
        this.change = new ChangeData(rowIndex, oldValue, newValue);
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return new ChangeData[] {change};
    }

    /** One changed value of a row. */
    public static class ChangeData {
        private final int rowIndex;
        private final Object oldValue;
        private final Object newValue;

        ChangeData(final int rowIndex, final Object oldValue, final Object newValue) {
            this.rowIndex = rowIndex;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public Object getOldValue() {
            return oldValue;
        }

        public Object getNewValue() {
            return newValue;
        }
    }
}

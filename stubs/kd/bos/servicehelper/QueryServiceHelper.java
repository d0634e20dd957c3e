package kd.bos.servicehelper;

import java.util.Comparator;
import java.util.List;

import host.Store;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Stand-in for the host platform's query service: rows of the store keyed by the selected field texts. */
public class QueryServiceHelper {

    public static DynamicObject queryOne(final String entity, final String fields, final QFilter[] filters) {
        final DataSet rows = queryDataSet(entity, entity, fields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(final String algoKey, final String entity, final String fields,
            final QFilter[] filters, final String orderBy) {
        final DataSet rows = new DataSet();
        for (final DynamicObject object : Store.find(entity, filters)) {
            final DynamicObject row = new DynamicObject();
            for (final String field : fields.split(",")) {
                final List<Object> values = Store.values(object, field.trim());
                row.put(field.trim(), values.isEmpty() ? null : values.get(0));
            }
            rows.add(row);
        }
        if (orderBy != null) {
            // Rows are ordered by each value's text, so 10 sorts before 9, unlike the platform's
            // database ordering.
            rows.sort(Comparator.comparing(row -> String.valueOf(row.get(orderBy))));
        }
        return rows;
    }
}

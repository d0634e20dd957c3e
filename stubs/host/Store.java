package host;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * The stand-in host's data: in-memory tables entity → (pk → DynamicObject), loaded from a JSON file
 * { "entity": [ {...}, ... ] }. Pks compare by their text.
 */
public class Store {
    private static final Map<String, Map<String, DynamicObject>> TABLES = new LinkedHashMap<>();

    public static void load(final String file) throws IOException {
        TABLES.clear();
        new ObjectMapper().readTree(new File(file)).fields().forEachRemaining(
                table -> table.getValue().forEach(row -> save(table.getKey(), (DynamicObject) toValue(row))));
    }

    private static Object toValue(final JsonNode node) {
        if (node.isObject()) {
            final DynamicObject object = new DynamicObject();
            node.fields().forEachRemaining(field -> object.put(field.getKey(), toValue(field.getValue())));
            return object;
        }
        if (node.isArray()) {
            final DynamicObjectCollection rows = new DynamicObjectCollection();
            node.forEach(row -> rows.add((DynamicObject) toValue(row)));
            return rows;
        }
        return node.isIntegralNumber() ? (Object) node.longValue() : node.isNumber() ? node.decimalValue()
                : node.isBoolean() ? (Object) node.booleanValue() : node.isNull() ? null : node.asText();
    }

    public static Map<String, DynamicObject> table(final String entity) {
        return TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    public static DynamicObject get(final String entity, final Object pk) {
        return pk == null ? null : table(entity).get(pk.toString());
    }

    /** Stores the object, giving it the next free id when it has none. */
    public static DynamicObject save(final String entity, final DynamicObject object) {
        if (object.getPkValue() == null) {
            object.put("id", table(entity).values().stream().mapToLong(row -> row.getLong("id")).max().orElse(0) + 1);
        }
        table(entity).put(object.getPkValue().toString(), object);
        return object;
    }

    public static List<DynamicObject> find(final String entity, final QFilter... filters) {
        final List<DynamicObject> found = new ArrayList<>();
        for (final DynamicObject object : table(entity).values()) {
            boolean matches = true;
            for (final QFilter filter : filters) {
                matches &= filter.test(object);
            }
            if (matches) {
                found.add(object);
            }
        }
        return found;
    }

    /** The values at a dotted path: through references, and through every row of a collection. */
    public static List<Object> values(final Object node, final String path) {
        final List<Object> values = new ArrayList<>();
        if (node instanceof Collection) {
            ((Collection<?>) node).forEach(row -> values.addAll(values(row, path)));
        } else if (path.isEmpty() || node == null) {
            values.add(node);
        } else {
            final int dot = path.indexOf('.');
            values.addAll(values(((DynamicObject) node).get(dot < 0 ? path : path.substring(0, dot)),
                    dot < 0 ? "" : path.substring(dot + 1)));
        }
        return values;
    }
}

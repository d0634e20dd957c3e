package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's query filter: "=" and "in" on a property path, joined by and. A
 * path goes into references and collections; a reference compares by its pk, values compare by text.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> and = new ArrayList<>();

    public QFilter(final String property, final String cp, final Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(final QFilter filter) {
        and.add(filter);
        return this;
    }

    public boolean test(final DynamicObject object) {
        // This stub tests every operator other than "in" as equality of text, so ">" or "like"
        // match only equal values, whereas the platform applies the named operator.
        final Collection<?> wanted = !"in".equals(cp) ? Collections.singleton(value)
                : value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singleton(value);
        boolean matches = false;
        for (final Object found : Store.values(object, property)) {
            final Object key = found instanceof DynamicObject ? ((DynamicObject) found).getPkValue() : found;
            for (final Object one : wanted) {
                matches |= key == null ? one == null : one != null && key.toString().equals(one.toString());
            }
        }
        for (final QFilter filter : and) {
            matches &= filter.test(object);
        }
        return matches;
    }
}

package kd.bos.dataentity.metadata;

import java.util.Collection;

/** Stand-in for the host platform's entity type: the names of its properties. */
public interface IDataEntityType {
    Collection<String> getProperties();
}

package kd.bos.dataentity.metadata;

/** Stand-in for the host platform's entity type. */
public interface IDataEntityType {
}

package kd.bos.dataentity.metadata;

/** Stand-in for the host platform's property of an entity: its name. */
public interface IDataEntityProperty {
    String getName();
}

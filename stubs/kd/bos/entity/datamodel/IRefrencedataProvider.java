package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for the host platform's reference loader handed to a push result. */
public interface IRefrencedataProvider {
    void fillReferenceData(Object[] objects, IDataEntityType type);
}

package kd.bos.entity;

import host.Store;

/** Stand-in for the host platform's metadata cache: entity types from the store's entity_meta table. */
public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(final String number) {
        return new MainEntityType(Store.get("entity_meta", number));
    }
}

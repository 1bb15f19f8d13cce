package io.realm;

/**
 * Stand-in for Realm's RealmSchema, as a migration uses it: get the schema of a stored class by
 * its simple name.
 */
public class RealmSchema {

    RealmSchema() {
    }

    /**
     * The stored objects are JSON, so every class name has a schema that can be edited.
     */
    public RealmObjectSchema get(String className) {
        // An unknown class gets a schema here, unlike Realm, which returns null.
        return new RealmObjectSchema(className);
    }
}

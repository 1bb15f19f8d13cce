package io.realm;

/**
 * Stand-in for Realm's RealmObjectSchema, the schema of one stored class in a migration.
 */
public class RealmObjectSchema {
    private final String className;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /**
     * Objects are stored as JSON and read back with gson, which gives a field missing from the
     * stored JSON its default value: a new field needs no change to the stored data.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        // Both arguments are ignored here, unlike Realm, which adds the field.
        return this;
    }
}

package io.realm;

/**
 * Stand-in for Realm's DynamicRealm, the view of a Realm a migration gets. It only hands out the
 * schema.
 */
public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}

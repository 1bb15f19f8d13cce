package io.realm;

/**
 * Stand-in for Realm's RealmMigration: called by Realm when a stored file has a lower schema
 * version than the configuration asks for.
 */
public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

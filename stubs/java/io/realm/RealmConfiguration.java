package io.realm;

import java.io.File;

/**
 * Stand-in for Realm's RealmConfiguration: which file in the app's files folder holds the data
 * ("default.realm" unless named), its schema version and what to do when the stored version is
 * lower (migration, or delete the data).
 */
public class RealmConfiguration {
    private final File file;
    private final long schemaVersion;
    private final boolean deleteRealmIfMigrationNeeded;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.file = new File(builder.directory, builder.fileName);
        this.schemaVersion = builder.schemaVersion;
        this.deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
        this.migration = builder.migration;
    }

    File getFile() {
        return file;
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    boolean shouldDeleteRealmIfMigrationNeeded() {
        return deleteRealmIfMigrationNeeded;
    }

    RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {
        private final File directory;
        private String fileName = "default.realm";
        private long schemaVersion = 0;
        private boolean deleteRealmIfMigrationNeeded;
        private RealmMigration migration;

        /**
         * Needs Realm.init first: the file goes in the app's files folder.
         */
        public Builder() {
            this.directory = Realm.getApplicationContext().getFilesDir();
        }

        public Builder name(String filename) {
            // Unlike Realm, which throws IllegalArgumentException for them, a null or empty name,
            // a negative schema version and a null migration are all accepted here.
            this.fileName = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}

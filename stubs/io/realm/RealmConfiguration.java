// Stand-in for Realm's RealmConfiguration (see io.realm.Realm): the file, schema version and
// migration that Realm.getDefaultInstance opens with.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final File file;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(File file, long schemaVersion, RealmMigration migration) {
        this.file = file;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    public static class Builder {
        private long schemaVersion;
        private RealmMigration migration;

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        /** Realm.init must have run: the file is "default.realm" in the app's files directory. */
        public RealmConfiguration build() {
            // Without Realm.init this fails with NullPointerException, where Realm's Builder
            // throws IllegalStateException.
            return new RealmConfiguration(new File(Realm.filesDir(), "default.realm"), schemaVersion, migration);
        }
    }
}

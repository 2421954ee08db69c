// Stand-in for Realm's RealmMigration (see io.realm.Realm): run on the stored rows when a file of
// a lower schema version is opened.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

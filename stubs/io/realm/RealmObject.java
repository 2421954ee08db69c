// Stand-in for Realm's RealmObject (see io.realm.Realm): the base of the stored model classes.
package io.realm;

/**
 * Empty here, unlike Realm's RealmObject, which has isValid, deleteFromRealm and more.
 */
public abstract class RealmObject {
}

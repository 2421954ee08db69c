// Stand-in for Realm's RealmResults (see io.realm.Realm): the stored objects a query found, in its
// order. Changes made to them inside a transaction are kept.
package io.realm;

import java.util.ArrayList;

/**
 * A plain ArrayList here, so add works, where Realm's RealmResults throws
 * UnsupportedOperationException.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final Realm realm;

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    public boolean isLoaded() {
        return true;
    }

    public E first() {
        return get(0);
    }

    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        realm.delete(this);
        clear();
        return deleted;
    }
}

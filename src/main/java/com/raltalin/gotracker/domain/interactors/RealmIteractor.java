/*
 * Holds the Realm that every subclass queries; call setRealm before any query.
 */
package com.raltalin.gotracker.domain.interactors;

import io.realm.Realm;

public abstract class RealmIteractor {
    protected Realm realm;

    public void setRealm(Realm realm) {
        this.realm = realm;
    }
}

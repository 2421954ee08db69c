/*
 * Contract for the Realm-backed store of saved locations keyed by an int id. The Realm must be set
 * through setRealm before add, update, insertAsNew, lookup or delete is called.
 */
package com.raltalin.gotracker.domain.interactors;

import com.raltalin.gotracker.domain.model.LocationModel;

import java.util.List;

public abstract class LocationInteractor extends RealmIteractor {
    public abstract LocationModel getById(final int id);
    public abstract List<LocationModel> getAll();
    public abstract void add(final LocationModel locationModel);
    public abstract void deleteById(final int id);
    public abstract void insertAsNew(final LocationModel locationModel);
    public abstract void update(final LocationModel locationModel);
}

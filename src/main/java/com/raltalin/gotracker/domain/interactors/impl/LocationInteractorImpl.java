/*
 * Realm-backed store for saved locations keyed by an int id. The Realm must be set through
 * setRealm before any call. Each write opens and commits its own transaction, and lookups return
 * managed objects or live results from that Realm.
 */
package com.raltalin.gotracker.domain.interactors.impl;

import com.raltalin.gotracker.domain.interactors.LocationInteractor;
import com.raltalin.gotracker.domain.model.LocationModel;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

import timber.log.Timber;

public class LocationInteractorImpl extends LocationInteractor {

    @Override
    public void add(final LocationModel locationModel) {
        realm.beginTransaction();
        // The next id is the largest stored mId plus 1, e.g. 4 gives 5; with no locations max
        // gives null, the NullPointerException is caught and the id stays 0.
        int idLocal = 0;
        RealmQuery realmQuery = realm.where(LocationModel.class);
        if (realmQuery != null && realmQuery.isValid()) {
            try {
                idLocal = realmQuery.max("mId").intValue() + 1;
            } catch (IllegalArgumentException ex) {
                Timber.e(ex, null);
            } catch (NullPointerException ex1) {
                Timber.e(ex1, null);
            }
        }
        locationModel.setId(idLocal);
        realm.copyToRealmOrUpdate(locationModel);
        realm.commitTransaction();
    }

    @Override
    public List<LocationModel> getAll() {
        // Only named locations; unlike the other lookups, a query with no matches returns an empty
        // result, not null.
        RealmQuery realmQuery = realm.where(LocationModel.class)
                .isNotNull("mName");
        if (realmQuery != null && realmQuery.isValid()) {
            return realmQuery.findAll();
        }
        return null;
    }

    @Override
    public void insertAsNew(final LocationModel locationModel) {
        realm.beginTransaction();
        // Unlike add, no max lookup is made: every call stores the model with id 0.
        locationModel.setId(0);
        realm.copyToRealmOrUpdate(locationModel);
        realm.commitTransaction();
    }

    @Override
    public LocationModel getById(final int id) {
        RealmResults<LocationModel> realmResults = realm.where(LocationModel.class)
                .equalTo("mId", id)
                .findAll();
        if (realmResults.isLoaded()) {
            if (realmResults.size() > 0) {
                return realmResults.first();
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public void update(final LocationModel locationModel) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(locationModel);
        realm.commitTransaction();
    }

    @Override
    public void deleteById(final int id) {
        // Every location with this id is deleted; a transaction opens only when at least one
        // exists.
        RealmResults<LocationModel> realmResults = realm.where(LocationModel.class)
                .equalTo("mId", id)
                .findAll();
        if (realmResults.isLoaded()) {
            if (realmResults.size() > 0) {
                realm.beginTransaction();
                realmResults.deleteAllFromRealm();
                realm.commitTransaction();
            }
        }
    }

}

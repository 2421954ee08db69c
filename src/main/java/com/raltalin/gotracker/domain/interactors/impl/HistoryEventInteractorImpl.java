/*
 * Realm-backed store for history events, keyed by an int id and grouped by mac. Every method works
 * on the Realm given through setRealm, so that must be set first. Each write opens and commits its
 * own transaction. Queries return live RealmResults or managed objects from that Realm, and return
 * null rather than an empty list when nothing matches.
 */
package com.raltalin.gotracker.domain.interactors.impl;

import com.raltalin.gotracker.domain.interactors.HistoryEventInteractor;
import com.raltalin.gotracker.domain.model.HistoryEventModel;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import timber.log.Timber;

public class HistoryEventInteractorImpl extends HistoryEventInteractor {

    private static final String TAG = "HistoryEventInteractorImpl";

    @Override
    public void add(final HistoryEventModel historyEventModel) {
        Timber.d("\u0430ddHistoryEvent mac =" + historyEventModel.getMac() + " action = " + historyEventModel.getAlarmType().getNameRes());
        // The transaction starts before the max lookup, so reading the next id and storing the
        // event happen in the same write.
        realm.beginTransaction();
        // Stays 0 when there are no events: max then gives null, intValue throws
        // NullPointerException and it is caught. Otherwise the largest id plus 1 is used, e.g. 7
        // gives 8.
        int idLocal = 0;
        RealmQuery realmQuery = realm.where(HistoryEventModel.class);
        if (realmQuery != null && realmQuery.isValid()) {
            try {
                idLocal = realmQuery.max("id").intValue() + 1;
            } catch (IllegalArgumentException ex) {
                Timber.e(ex, null);
            } catch (NullPointerException ex1) {
                Timber.e(ex1, null);
            }
        }
        historyEventModel.setId(idLocal);
        // Inserts the event, or overwrites a stored one with the same primary key instead of
        // throwing.
        realm.copyToRealmOrUpdate(historyEventModel);
        realm.commitTransaction();
    }

    @Override
    public List<HistoryEventModel> getAllByMac(final String mac) {
        // Newest date first; the RealmResults object itself is returned as the list.
        RealmResults realmResults = realm.where(HistoryEventModel.class)
                .equalTo("mac", mac)
                .findAllSorted("date", Sort.DESCENDING);
        // Null comes back both for an unloaded result and for no match, so callers must test for
        // null, not for emptiness.
        if (realmResults.isLoaded()) {
            if (realmResults.size() > 0) {
                Timber.d("getAllHistoryByMac realmResults.size() = " + realmResults.size());

                return realmResults;
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public List<HistoryEventModel> getVisible() {
        // Only events whose pin is still shown; unpinById and unpinAllByMac take events out of
        // this set without deleting them.
        RealmResults realmResults = realm.where(HistoryEventModel.class)
                .equalTo("isPinVisible", true).findAll();
        if (realmResults.isLoaded()) {
            if (realmResults.size() > 0) {
                Timber.v("getVisibleHistoryEvents realmResults.size() = " + realmResults.size());

                return realmResults;
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public HistoryEventModel getById(final int id) {
        RealmResults realmResults = realm.where(HistoryEventModel.class)
                .equalTo("id", id)
                .findAll();
        if (realmResults.isLoaded()) {
            if (realmResults.size() > 0) {
                Timber.v("getHistoryEventById realmResults.size() = " + realmResults.size());
                // If several events share the id, only the first match is returned.
                return (HistoryEventModel) realmResults.first();
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public void removeAllByMac(final String mac) {
        Timber.d("removeAllHistoryByMac");
        RealmResults<HistoryEventModel> result = realm.where(HistoryEventModel.class)
                .equalTo("mac", mac)
                .findAll();
        // The transaction is opened only when there is at least one event to delete.
        if (result.isLoaded()) {
            if (result.size() > 0) {
                Timber.v("removeAllHistoryByMac result.size() = " + result.size());

                realm.beginTransaction();
                result.deleteAllFromRealm();
                realm.commitTransaction();
            }
        }

    }

    @Override
    public void unpinAllByMac(final String mac) {
        RealmResults<HistoryEventModel> result = realm.where(HistoryEventModel.class)
                .equalTo("mac", mac)
                .findAllSorted("date", Sort.DESCENDING);
        if (result.isLoaded()) {
            if (result.size() > 0) {
                realm.beginTransaction();
                // The results are not filtered by pin state, so the check skips events already
                // hidden; all changes commit together at the end.
                for (HistoryEventModel historyEventModel : result) {
                    if (historyEventModel.isPinVisible()) {
                        historyEventModel.setPinVisible(false);
                        realm.copyToRealmOrUpdate(historyEventModel);
                    }
                }
                realm.commitTransaction();
            }
        }
    }

    @Override
    public void unpinById(final int historyItemId) {
        RealmResults<HistoryEventModel> result = realm.where(HistoryEventModel.class)
                .equalTo("id", historyItemId)
                .findAll();
        if (result.isLoaded()) {
            if (result.size() > 0) {
                Timber.v("setPinInvisible result.size() = " + result.size());
                realm.beginTransaction();
                // Only the first event with this id is unpinned; with no match nothing is written
                // and no transaction is opened.
                HistoryEventModel historyEventModel = result.first();
                historyEventModel.setPinVisible(false);
                realm.copyToRealmOrUpdate(historyEventModel);
                realm.commitTransaction();
            }
        }
    }

    @Override
    public void setNotesById(final int historyItemId, final String pinNotes) {
        RealmResults<HistoryEventModel> result = realm.where(HistoryEventModel.class)
                .equalTo("id", historyItemId)
                .findAll();
        if (result.isLoaded()) {
            if (result.size() > 0) {
                Timber.v("setPinNotes result.size() = " + result.size());
                realm.beginTransaction();
                // Only the first match gets the notes; with no match no transaction is opened.
                HistoryEventModel historyEventModel = result.first();
                historyEventModel.setNotes(pinNotes);
                realm.copyToRealmOrUpdate(historyEventModel);
                realm.commitTransaction();
            }
        }
    }

    @Override
    public String getNotesById(final int id) {
        RealmResults realmResults = realm.where(HistoryEventModel.class)
                .equalTo("id", id)
                .findAll();
        if (realmResults.isLoaded()) {
            if (realmResults.size() > 0) {
                Timber.v("getHistoryEventById realmResults.size() = " + realmResults.size());
                // Null comes back both when no event has the id and when its notes are null, so a
                // caller cannot tell the two apart.
                return ((HistoryEventModel) realmResults.first()).getNotes();
            } else {
                return null;
            }
        }
        return null;
    }
}

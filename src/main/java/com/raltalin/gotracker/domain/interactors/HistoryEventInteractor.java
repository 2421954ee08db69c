/*
 * Contract for the Realm-backed store of history events, each keyed by an int id and tagged with a
 * mac. Callers set the Realm through setRealm, then read events by id, mac or pin visibility, edit
 * their notes and pin flag, or remove them by mac.
 */
package com.raltalin.gotracker.domain.interactors;

import com.raltalin.gotracker.domain.model.HistoryEventModel;

import java.util.List;

public abstract class HistoryEventInteractor extends RealmIteractor {
    public abstract HistoryEventModel getById(final int id);
    public abstract List<HistoryEventModel> getVisible();
    public abstract List<HistoryEventModel> getAllByMac(String mac);
    public abstract void setNotesById(int id, String notes);
    public abstract void add(final HistoryEventModel historyEventModel);
    public abstract void unpinById(final int historyItemId);
    public abstract void removeAllByMac(final String mac);
    public abstract String getNotesById(final int id);
    public abstract void unpinAllByMac(final String mac);
}

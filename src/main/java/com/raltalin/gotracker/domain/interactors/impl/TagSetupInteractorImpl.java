/*
 * Realm-backed store for tags, each stored with its mac in the id field. The Realm must be set
 * through setRealm first. Writes run in their own transactions, except setSettingsByMac, which
 * calls getByMac inside its open transaction. Lookups return managed objects or live results, and
 * null when nothing matches.
 */
package com.raltalin.gotracker.domain.interactors.impl;

import com.raltalin.gotracker.domain.interactors.TagSetupInteractor;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.domain.model.TagSettingsModel;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import timber.log.Timber;

public class TagSetupInteractorImpl extends TagSetupInteractor {

    private static final String TAG = "TagSetupInteractorImpl";


    @Override
    public void update(TagModel pairedTag) {
        Timber.d("updatePairedTag");
        realm.beginTransaction();
        // Inserts the tag, or overwrites the stored one with the same primary key.
        realm.copyToRealmOrUpdate(pairedTag);
        realm.commitTransaction();
    }

    @Override
    public TagModel getByMac(final String mac) {
        Timber.d("getPairedTagByMac");
        // The mac is matched against the id field, and the first match is returned.
        RealmResults<TagModel> realmResults = realm.where(TagModel.class)
                .equalTo("id", mac)
                .findAll();
        if (realmResults.isLoaded()) {
            if (realmResults.size() > 0) {
                Timber.v("getPairedTagByMac realmResults.size() = " + realmResults.size());
                return realmResults.first();
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public List<TagModel> getPaired() {
        Timber.d("getPairedTags");
        try {
            // Paired tags only, newest date first.
            RealmResults<TagModel> realmResults = realm.where(TagModel.class)
                    .equalTo("pairedState", true)
                    .findAllSorted("date", Sort.DESCENDING);
            if (realmResults.isLoaded()) {
                if (realmResults.size() > 0) {
                    Timber.v("getPairedTags realmResults.size() = " + realmResults.size());
                    return realmResults;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            // Any failure in the query is swallowed and reported as null, the same result as
            // having no paired tags.
            return null;
        }

        return null;
    }

    @Override
    public List<TagModel> getByMacs(final String[] macs) {
        Timber.d("getPairedTagByMac");
        // Matches tags whose id equals any of the given macs; no sort is applied.
        RealmResults<TagModel> realmResults = realm.where(TagModel.class)
                .in("id", macs)
                .findAll();
        if (realmResults.isLoaded()) {
            if (realmResults.size() > 0) {
                Timber.v("getPairedTagByMac realmResults.size() = " + realmResults.size());
                return realmResults;
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public void setSettingsByMac(final String mac, final TagSettingsModel tagSettingsModel) {
        Timber.d("setSettingsByMac");
        realm.beginTransaction();
        // A managed copy of the settings is stored and linked, so later changes to the passed
        // object are not saved.
        TagSettingsModel tagSettingManaged = realm.copyToRealm(tagSettingsModel);
        // Runs inside the open transaction; a tag with this mac must already exist, since getByMac
        // returns null when none does.
        TagModel pairedTag = getByMac(mac);
        pairedTag.setTagSetting(tagSettingManaged);
        realm.commitTransaction();
    }

    @Override
    public void removeByMac(final String mac) {
        Timber.d("removePairedTagByMac");
        // Every tag stored under this mac is deleted; no transaction opens when none matches.
        RealmResults<TagModel> pairedTag = realm.where(TagModel.class)
                .equalTo("id", mac)
                .findAll();
        if (pairedTag.isLoaded()) {
            if (pairedTag.size() > 0) {
                Timber.v("removePairedTagByMac result.size() = " + pairedTag.size());

                realm.beginTransaction();
                pairedTag.deleteAllFromRealm();
                realm.commitTransaction();
            }
        }
    }

}

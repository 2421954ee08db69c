/*
 * Realm-persisted holder of a list of TagModel objects under an int primary key. setPairedTags
 * clears and refills the existing RealmList, or creates one if none exists. addTag and both
 * deleteTag forms work on that list, so it must be set first.
 */
package com.raltalin.gotracker.domain.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class PairedTagsModel extends RealmObject {
    private static final String TAG = "PairedTagsModel";

    @PrimaryKey
    private int primaryKey;
    private RealmList<TagModel> pairedTags;

    public PairedTagsModel() {
    }

    public RealmList<TagModel> getPairedTags() {
        return pairedTags;
    }

    public void setPairedTags(List<TagModel> pairedTags) {
        if (this.pairedTags != null)
            this.pairedTags.clear();
        else
            this.pairedTags = new RealmList<>();
        this.pairedTags.addAll(pairedTags);
    }

    public void addTag(TagModel tagModel) {
        this.pairedTags.add(tagModel);
    }

    /**
     * Looks up the element at index i and then removes it by value; an index outside the list
     * throws.
     */
    public void deleteTag(int i) {
        this.pairedTags.remove(pairedTags.get(i));
    }

    public void deleteTag(TagModel tagModel) {
        this.pairedTags.remove(tagModel);
    }

    public int getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

}

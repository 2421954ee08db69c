/*
 * Declares accessors for a RealmList of TagModel entries and an int primaryKey field.
 */
package io.realm;

import com.raltalin.gotracker.domain.model.TagModel;

public interface PairedTagsModelRealmProxyInterface {
    public RealmList<TagModel> realmGet$pairedTags();
    public void realmSet$pairedTags(RealmList<TagModel> value);
    public int realmGet$primaryKey();
    public void realmSet$primaryKey(int value);
}

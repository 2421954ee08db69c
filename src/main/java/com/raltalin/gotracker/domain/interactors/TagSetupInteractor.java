/*
 * Contract for the Realm-backed store of tags looked up by mac. It can read one tag, all paired
 * tags or a set of tags, and can update a tag, attach settings to it or remove it. setRealm must
 * be called first.
 */
package com.raltalin.gotracker.domain.interactors;

import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.domain.model.TagSettingsModel;

import java.util.List;

public abstract class TagSetupInteractor extends RealmIteractor {

    public abstract TagModel getByMac(final String mac);
    public abstract List<TagModel> getPaired();
    public abstract List<TagModel> getByMacs(final String[] macs);

    public abstract void update(final TagModel pairedTag);
    public abstract void setSettingsByMac(final String mac, final TagSettingsModel tagSettingsModel);
    public abstract void removeByMac(final String mac);

}

/*
 * Declares accessor pairs for two TagLocationSettingsModel references, settingsOutsideLocation and
 * settingsOnMyLocations, so one settings model holds two separate sets of pin and sound options.
 */
package io.realm;

import com.raltalin.gotracker.domain.model.TagLocationSettingsModel;

public interface TagSettingsModelRealmProxyInterface {
    public TagLocationSettingsModel realmGet$settingsOutsideLocation();
    public void realmSet$settingsOutsideLocation(TagLocationSettingsModel value);
    public TagLocationSettingsModel realmGet$settingsOnMyLocations();
    public void realmSet$settingsOnMyLocations(TagLocationSettingsModel value);
}

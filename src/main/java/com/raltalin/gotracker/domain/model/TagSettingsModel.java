/*
 * Realm object holding two TagLocationSettingsModel slots, settingsOnMyLocations and
 * settingsOutsideLocation. Like TagModel, its public accessors pass through the
 * realmGet$/realmSet$ pair, so a managed proxy can replace the plain fields.
 */
package com.raltalin.gotracker.domain.model;

import io.realm.RealmObject;
import io.realm.TagSettingsModelRealmProxyInterface;

public class TagSettingsModel extends RealmObject implements TagSettingsModelRealmProxyInterface {
    private TagLocationSettingsModel settingsOnMyLocations;
    private TagLocationSettingsModel settingsOutsideLocation;

    /**
     * Each slot gets its own new default TagLocationSettingsModel, so neither starts null and the
     * two are not shared.
     */
    public TagSettingsModel() {
        setSettingsOnMyLocations(new TagLocationSettingsModel());
        setSettingsOutsideLocation(new TagLocationSettingsModel());
    }

    /**
     * The same day count goes to both slots, each in a separate object; for example, 7 builds two
     * settings objects, each given 7.
     */
    public TagSettingsModel(int numberOfDays) {
        setSettingsOnMyLocations(new TagLocationSettingsModel(numberOfDays));
        setSettingsOutsideLocation(new TagLocationSettingsModel(numberOfDays));
    }

    public TagSettingsModel(TagLocationSettingsModel settingsOnMyLocations,
                            TagLocationSettingsModel settingsOutsideLocation) {
        setSettingsOnMyLocations(settingsOnMyLocations);
        setSettingsOutsideLocation(settingsOutsideLocation);
    }

    /**
     * Shallow copy: the new object points at the same two TagLocationSettingsModel instances as
     * other, so a change made through either parent shows in both. A null other throws
     * NullPointerException.
     */
    public TagSettingsModel(TagSettingsModel other) {
        setSettingsOnMyLocations(other.getSettingsOnMyLocations());
        setSettingsOutsideLocation(other.getSettingsOutsideLocation());
    }

    public TagLocationSettingsModel getSettingsOnMyLocations() {
        return realmGet$settingsOnMyLocations();
    }

    public void setSettingsOnMyLocations(TagLocationSettingsModel settingsOnMyLocations) {
        realmSet$settingsOnMyLocations(settingsOnMyLocations);
    }

    public TagLocationSettingsModel getSettingsOutsideLocation() {
        return realmGet$settingsOutsideLocation();
    }

    public void setSettingsOutsideLocation(TagLocationSettingsModel settingsOutsideLocation) {
        realmSet$settingsOutsideLocation(settingsOutsideLocation);
    }

    @Override
    public TagLocationSettingsModel realmGet$settingsOnMyLocations() {
        return settingsOnMyLocations;
    }

    @Override
    public TagLocationSettingsModel realmGet$settingsOutsideLocation() {
        return settingsOutsideLocation;
    }

    @Override
    public void realmSet$settingsOnMyLocations(TagLocationSettingsModel settingsOnMyLocations) {
        this.settingsOnMyLocations = settingsOnMyLocations;
    }

    @Override
    public void realmSet$settingsOutsideLocation(TagLocationSettingsModel settingsOutsideLocation) {
        this.settingsOutsideLocation = settingsOutsideLocation;
    }
}

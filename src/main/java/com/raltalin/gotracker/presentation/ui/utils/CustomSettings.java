/*
 * Keeps one process-wide TagSettingsModel that screens read and replace through a lazily created
 * singleton. The held model starts from, and is reset to, a model built with the beeps sound
 * resource. applyFunction does not use the held state: it edits whatever model the caller passes,
 * filling in sounds and alarm flags for a chosen tag function.
 */
package com.raltalin.gotracker.presentation.ui.utils;

import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.model.PinType;
import com.raltalin.gotracker.domain.model.TagFunction;
import com.raltalin.gotracker.domain.model.TagLocationSettingsModel;
import com.raltalin.gotracker.domain.model.TagSettingsModel;

public class CustomSettings {
    private static CustomSettings instance;

    private TagSettingsModel settings;

    private CustomSettings() {
        settings = new TagSettingsModel(R.raw.beeps);
    }

    /**
     * Creates the instance on first call; every later call returns the same object with its
     * current settings.
     */
    public static CustomSettings getInstance() {
        if (instance == null) {
            instance = new CustomSettings();
        }
        return instance;
    }

    /**
     * Returns the held object itself, so changes made through it alter the shared settings until
     * the next set or reset.
     */
    public TagSettingsModel getSettings() {
        return settings;
    }

    public void setSettings(TagSettingsModel settings) {
        // Stores a TagSettingsModel constructed from the argument, not the argument reference.
        this.settings = new TagSettingsModel(settings);
    }

    public void resetSettings() {
        this.settings = new TagSettingsModel(R.raw.beeps);
    }

    /**
     * Edits output in place. Before the switch, lost and found sounds are set to beeps and ta_da
     * for both location groups.
     */
    public void applyFunction(TagSettingsModel output, TagFunction tagFunction) {
        TagLocationSettingsModel onMyLocations = output.getSettingsOnMyLocations();
        TagLocationSettingsModel outsideLocation = output.getSettingsOutsideLocation();

        onMyLocations.setSoundIfLost(R.raw.beeps);
        outsideLocation.setSoundIfLost(R.raw.beeps);
        onMyLocations.setSoundIfFound(R.raw.ta_da);
        outsideLocation.setSoundIfFound(R.raw.ta_da);

        // Flags are only set to true here, never cleared, so flags already true in output stay
        // true; a value matching no case gets only the sounds above.
        switch (tagFunction) {
            case PARKING:
                outsideLocation.setSoundAlarmIfLost(true);
                outsideLocation.setPinType(PinType.LAST_PIN);
                onMyLocations.setSoundIfPressed(R.raw.train_station);
                outsideLocation.setSoundIfPressed(R.raw.train_station);
                break;
            case ANTILOST:
                onMyLocations.setSoundAlarmIfPressed(true);
                outsideLocation.setSoundAlarmIfLost(true);
                break;
            case BREAD_CRUMS:
                outsideLocation.setPinType(PinType.EVERY_PIN);
                onMyLocations.setSoundIfPressed(R.raw.on_point);
                outsideLocation.setSoundIfPressed(R.raw.on_point);
                break;
            case PROXIMITY:
                onMyLocations.setSoundAlarmIfPressed(true);
                outsideLocation.setSoundAlarmIfFound(true);
                outsideLocation.setSoundAlarmIfPressed(true);
                break;
        }
    }
}

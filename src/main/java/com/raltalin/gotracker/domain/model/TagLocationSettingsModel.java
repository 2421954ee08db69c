/*
 * Realm-persisted alarm settings: flags for pressed, lost and found events, a sound id for each,
 * and a pin mode. The convenience constructors all delegate to the five-argument form, which puts
 * one sound value into all three sound fields. The setters can later give the fields different
 * values. The pin mode is kept as a PinType constant name and parsed back by getPinType.
 */
package com.raltalin.gotracker.domain.model;

import io.realm.RealmObject;

public class TagLocationSettingsModel extends RealmObject {

    private boolean soundAlarmIfPressed;
    private boolean soundAlarmIfLost;
    private boolean soundAlarmIfFound;
    /**
     * Holds PinType constant-name text, and getPinType throws IllegalArgumentException for any
     * other string.
     */
    private String pinType;
    private int soundIfPressed;
    private int soundIfLost;
    private int soundIfFound;

    public TagLocationSettingsModel() {
        // Defaults are all three flags false, sound 0 for every event, and NO_PIN.
        this(false, false, false, 0, PinType.NO_PIN);
    }

    /**
     * The single sound value is copied into soundIfPressed, soundIfLost and soundIfFound alike.
     * For example, sound 3 gives 3 for each.
     */
    public TagLocationSettingsModel(boolean soundAlarmIfPressed, boolean soundAlarmIfLost, boolean soundAlarmIfFound, int sound, PinType pinType) {
        this.soundAlarmIfPressed = soundAlarmIfPressed;
        this.soundAlarmIfLost = soundAlarmIfLost;
        this.soundAlarmIfFound = soundAlarmIfFound;
        this.pinType = pinType.toString();
        this.soundIfPressed = sound;
        this.soundIfLost = sound;
        this.soundIfFound = sound;
    }

    /**
     * Uses the same defaults as the no-argument form except for the shared sound value.
     */
    public TagLocationSettingsModel(int sound) {
        this(false, false, false, sound, PinType.NO_PIN);
    }

    public TagLocationSettingsModel(TagLocationSettingsModel settingsModel) {
        this.soundAlarmIfPressed = settingsModel.soundAlarmIfPressed;
        this.soundAlarmIfLost = settingsModel.soundAlarmIfLost;
        this.soundAlarmIfFound = settingsModel.soundAlarmIfFound;
        // Goes through getPinType and back to a string, so an invalid stored name throws here
        // instead of being copied.
        this.pinType = settingsModel.getPinType().toString();
        this.soundIfPressed = settingsModel.soundIfPressed;
        this.soundIfLost = settingsModel.soundIfLost;
        this.soundIfFound = settingsModel.soundIfFound;
    }

    public boolean isSoundAlarmIfPressed() {
        return soundAlarmIfPressed;
    }

    public void setSoundAlarmIfPressed(boolean soundAlarmIfPressed) {
        this.soundAlarmIfPressed = soundAlarmIfPressed;
    }

    public boolean isSoundAlarmIfLost() {
        return soundAlarmIfLost;
    }

    public void setSoundAlarmIfLost(boolean soundAlarmIfLost) {
        this.soundAlarmIfLost = soundAlarmIfLost;
    }

    public boolean isSoundAlarmIfFound() {
        return soundAlarmIfFound;
    }

    public void setSoundAlarmIfFound(boolean soundAlarmIfFound) {
        this.soundAlarmIfFound = soundAlarmIfFound;
    }

    public PinType getPinType() {
        return PinType.valueOf(pinType);
    }

    public void setPinType(PinType pinType) {
        this.pinType = pinType.toString();
    }

    public int getSoundIfPressed() {
        return soundIfPressed;
    }

    public void setSoundIfPressed(int soundIfPressed) {
        this.soundIfPressed = soundIfPressed;
    }

    public int getSoundIfLost() {
        return soundIfLost;
    }

    public void setSoundIfLost(int soundIfLost) {
        this.soundIfLost = soundIfLost;
    }

    public int getSoundIfFound() {
        return soundIfFound;
    }

    public void setSoundIfFound(int soundIfFound) {
        this.soundIfFound = soundIfFound;
    }
}

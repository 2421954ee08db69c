/*
 * Declares realmGet$ and realmSet$ pairs for a pin type string and three sound settings, for lost,
 * found and pressed. Each sound setting is made of a boolean switch paired with an int sound
 * value.
 */
package io.realm;

public interface TagLocationSettingsModelRealmProxyInterface {
    public String realmGet$pinType();
    public void realmSet$pinType(String value);
    public boolean realmGet$soundAlarmIfLost();
    public void realmSet$soundAlarmIfLost(boolean value);
    public int realmGet$soundIfLost();
    public void realmSet$soundIfLost(int value);
    public boolean realmGet$soundAlarmIfFound();
    public void realmSet$soundAlarmIfFound(boolean value);
    public int realmGet$soundIfFound();
    public void realmSet$soundIfFound(int value);
    public boolean realmGet$soundAlarmIfPressed();
    public void realmSet$soundAlarmIfPressed(boolean value);
    public int realmGet$soundIfPressed();
    public void realmSet$soundIfPressed(int value);
}

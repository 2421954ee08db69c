/*
 * Declares realmGet$ and realmSet$ accessor pairs for each stored field of a tag: string id, name,
 * symbol, place and function, three boolean flags, a date, and two references to other models.
 */
package io.realm;

import com.raltalin.gotracker.domain.model.LocationModel;
import com.raltalin.gotracker.domain.model.TagSettingsModel;

import java.util.Date;

public interface TagModelRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$symbol();
    public void realmSet$symbol(String value);
    /**
     * The location accessors take a LocationModel object, so a tag points to a separate location
     * model instead of holding coordinates in its own fields.
     */
    public LocationModel realmGet$location();
    public void realmSet$location(LocationModel value);
    public String realmGet$place();
    public void realmSet$place(String value);
    public boolean realmGet$pairedState();
    public void realmSet$pairedState(boolean value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public boolean realmGet$ready();
    public void realmSet$ready(boolean value);
    public boolean realmGet$parkingOnly();
    public void realmSet$parkingOnly(boolean value);
    /**
     * The tag's per-location settings are likewise held through a nested TagSettingsModel
     * reference.
     */
    public TagSettingsModel realmGet$tagSetting();
    public void realmSet$tagSetting(TagSettingsModel value);
    public String realmGet$tagFunction();
    public void realmSet$tagFunction(String value);
}

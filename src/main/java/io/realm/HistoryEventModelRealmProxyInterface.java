/*
 * Declares a getter and setter pair for each of nine persisted history event fields, named
 * realmGet$ and realmSet$ plus the field name. The coordinates use boxed Double, so they can hold
 * null, unlike the primitive id and the visibility flag.
 */
package io.realm;

import java.util.Date;

public interface HistoryEventModelRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$mac();
    public void realmSet$mac(String value);
    public String realmGet$alarmType();
    public void realmSet$alarmType(String value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public String realmGet$notes();
    public void realmSet$notes(String value);
    public String realmGet$pinType();
    public void realmSet$pinType(String value);
    public Double realmGet$mLatitude();
    public void realmSet$mLatitude(Double value);
    public Double realmGet$mLongitude();
    public void realmSet$mLongitude(Double value);
    public boolean realmGet$isPinVisible();
    public void realmSet$isPinVisible(boolean value);
}

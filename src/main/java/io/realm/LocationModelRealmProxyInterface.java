/*
 * Declares realmGet$ and realmSet$ accessor pairs for seven stored location fields: an int id,
 * colour, name, address, date and two boxed Double coordinates that may be null. The names match
 * the fields exactly, m prefix included.
 */
package io.realm;

import java.util.Date;

public interface LocationModelRealmProxyInterface {
    public int realmGet$mId();
    public void realmSet$mId(int value);
    public String realmGet$mColor();
    public void realmSet$mColor(String value);
    public Double realmGet$mLatitude();
    public void realmSet$mLatitude(Double value);
    public Double realmGet$mLongtitude();
    public void realmSet$mLongtitude(Double value);
    public String realmGet$mName();
    public void realmSet$mName(String value);
    public String realmGet$mAddress();
    public void realmSet$mAddress(String value);
    public Date realmGet$mDate();
    public void realmSet$mDate(Date value);
}

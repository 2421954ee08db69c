/*
 * Realm-persisted record of one alarm event, holding a mac string, time, coordinates, pin settings
 * and free-text notes. Enum values are kept as their constant-name strings and turned back into
 * AlarmType and PinType by valueOf in the getters, so stored text must match a constant name
 * exactly.
 */
package com.raltalin.gotracker.domain.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class HistoryEventModel extends RealmObject {

    @PrimaryKey
    private int id;
    private String mac;
    /**
     * Holds AlarmType constant-name text, and getAlarmType parses it back; valueOf throws
     * IllegalArgumentException for any other string.
     */
    private String alarmType;
    private Date date;
    private Double mLongitude;
    private Double mLatitude;
    private String pinType;
    private String notes;
    private boolean isPinVisible;

    /**
     * The parameters take latitude before longitude, and alarmType and pinType must be non-null
     * because toString is called on both.
     */
    public HistoryEventModel(int id, String mac, AlarmType alarmType, Date date, Double mLatitude, Double mLongitude, PinType pinType, String notes, boolean isPinVisible) {
        this.id = id;
        this.mac = mac;
        this.alarmType = alarmType.toString();
        this.date = date;
        this.mLongitude = mLongitude;
        this.mLatitude = mLatitude;
        this.pinType = pinType.toString();
        this.notes = notes;
        this.isPinVisible = isPinVisible;
    }

    /**
     * Realm needs a public no-argument constructor; this one fills every field with a placeholder:
     * id 0, empty mac and notes, DEFAULT alarm, the current time, coordinates 0.0, NO_PIN and a
     * hidden pin.
     */
    public HistoryEventModel() {
        this.id = 0;
        this.mac = "";
        this.alarmType = AlarmType.DEFAULT.toString();
        this.date = new Date();
        this.mLongitude = 0.0;
        this.mLatitude = 0.0;
        this.pinType = PinType.NO_PIN.toString();
        this.notes = new String();
        this.isPinVisible = false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public AlarmType getAlarmType() {
        return AlarmType.valueOf(alarmType);
    }

    public void setAlarmType(AlarmType alarmType) {
        this.alarmType = alarmType.toString();
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    /**
     * Writes mLongitude, the field that getLongitude reads back.
     */
    public void setLongtitude(Double longtitude) {
        this.mLongitude = longtitude;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        this.mLatitude = latitude;
    }

    public PinType getPinType() {
        return PinType.valueOf(pinType);
    }

    public void setPinType(PinType pinType) {
        this.pinType = pinType.toString();
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isPinVisible() {
        return isPinVisible;
    }

    public void setPinVisible(boolean pinVisible) {
        isPinVisible = pinVisible;
    }

    @Override
    public String toString() {
        return "HistoryEventModel{" +
                "id=" + id +
                ", mac='" + mac + '\'' +
                ", alarmType=" + alarmType +
                ", date=" + date +
                ", mLongitude=" + mLongitude +
                ", mLatitude=" + mLatitude +
                ", pinType=" + pinType +
                ", isPinVisible=" + isPinVisible +
                '}';
    }
}

/*
 * Realm-persisted saved location with coordinates, address, name, date and a colour. The colour is
 * stored as a LocationColor constant name and parsed back by getColor, and the copy constructor
 * builds a new instance from another one's field values.
 */
package com.raltalin.gotracker.domain.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class LocationModel extends RealmObject {

    @PrimaryKey
    private int mId;
    private Double mLongtitude;
    private Double mLatitude;
    private String mAddress;
    private String mName;
    private Date mDate;
    private String mColor;

    /**
     * Takes longitude before latitude, and takes the colour as a raw string that must be a
     * LocationColor constant name for getColor to succeed.
     */
    public LocationModel(int mId, Double mLongtitude, Double mLatitude, String mAddress, String mName, Date mDate, String color) {
        this.mId = mId;
        this.mLongtitude = mLongtitude;
        this.mLatitude = mLatitude;
        this.mAddress = mAddress;
        this.mName = mName;
        this.mDate = mDate;
        this.mColor = color;
    }

    /**
     * Leaves mId at 0 and every object field null. Realm needs this no-argument form.
     */
    public LocationModel() {
    }

    /**
     * This is a shallow copy, so mDate refers to the same Date object as the source.
     */
    public LocationModel(LocationModel locationModel) {
        mId = locationModel.mId;
        mLongtitude = locationModel.mLongtitude;
        mLatitude = locationModel.mLatitude;
        mAddress = locationModel.mAddress;
        mName = locationModel.mName;
        mDate = locationModel.mDate;
        mColor = locationModel.mColor;
    }

    public Double getLongtitude() {
        return mLongtitude;
    }

    public void setLongtitude(Double mLongtitude) {
        this.mLongtitude = mLongtitude;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date mDate) {
        this.mDate = mDate;
    }

    /**
     * valueOf throws NullPointerException when mColor is null, as after the no-argument
     * constructor. It throws IllegalArgumentException for an unknown name.
     */
    public LocationColor getColor() {
        return LocationColor.valueOf(mColor);
    }

    public void setColor(LocationColor color) {
        this.mColor = color.toString();
    }
}

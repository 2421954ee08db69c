/*
 * Tag record persisted by Realm: an id primary key, pairing, ready and parking-only flags, a
 * function kept as an enum name string, a symbol, nested settings and location, plus a place and a
 * date. Every public getter and setter goes through the matching realmGet$/realmSet$ method, so a
 * managed Realm proxy can supply its own storage while an unmanaged instance uses the plain fields
 * below. Discovery, selection and connection flags are @Ignore fields that live only in memory.
 */
package com.raltalin.gotracker.domain.model;

import io.realm.RealmObject;
import io.realm.TagModelRealmProxyInterface;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class TagModel extends RealmObject implements TagModelRealmProxyInterface {
    @PrimaryKey
    private String id;
    private String name;
    private boolean pairedState;
    /**
     * Holds the TagFunction constant as a string; getTagFunction turns it back into the enum with
     * valueOf.
     */
    private String tagFunction;
    private String symbol;
    private TagSettingsModel tagSetting;
    @Ignore
    private boolean discoveryState;
    @Ignore
    private boolean selectionState;
    private String place;
    private Date date;
    private LocationModel location;
    private boolean ready;
    @Ignore
    private boolean connectedState;
    private boolean parkingOnly;

    /**
     * Default tag has id "0", is unpaired and uses PARKING; Realm needs a no-argument constructor
     * to build instances.
     */
    public TagModel() {
        this("0");
    }

    public TagModel(String id) {
        this(id, false, TagFunction.PARKING);
    }

    public TagModel(String id, boolean paired) {
        this(id, paired, TagFunction.PARKING);
    }

    public TagModel(String id, boolean paired, TagFunction tagFunction) {
        setId(id);
        setPaired(paired);
        // tagFunction must not be null, because saveTagFunction calls toString on it and would
        // throw NullPointerException. Symbol and location are not set here and stay null.
        saveTagFunction(tagFunction);
        setName(null);
        discoveryState = false;
        selectionState = false;
        setTagSetting(null);
        setPlace(null);
        setDate(null);
        setReady(false);
        connectedState = false;
        setParkingOnly(false);
    }

    /**
     * Stores the same settings, location and date references as other rather than new objects. The
     * connected flag is copied, but the discovery and selection flags are not and stay false.
     */
    public TagModel(TagModel other) {
        setId(other.getId());
        setName(other.getName());
        setPaired(other.isPaired());
        // Copies the raw string, so no valueOf round trip happens here.
        realmSet$tagFunction(other.realmGet$tagFunction());
        setSymbol(other.getSymbol());
        setTagSetting(other.getTagSetting());
        setPlace(other.getPlace());
        setDate(other.getDate());
        // Uses realmSet$location rather than setLocation so the date copied above is not replaced
        // by the location's own date.
        realmSet$location(other.realmGet$location());
        setReady(other.isReady());
        connectedState = other.connectedState;
        setParkingOnly(other.isParkingOnly());
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public boolean isDiscoveryState() {
        return discoveryState;
    }

    public void setDiscoveryState(boolean discoveryState) {
        this.discoveryState = discoveryState;
    }

    public boolean isPaired() {
        return realmGet$pairedState();
    }

    public void setPaired(boolean pairedState) {
        realmSet$pairedState(pairedState);
    }

    public boolean isSelectionState() {
        return selectionState;
    }

    public void setSelectionState(boolean selectionState) {
        this.selectionState = selectionState;
    }

    public void saveTagFunction(TagFunction tagFunction) {
        realmSet$tagFunction(tagFunction.toString());
    }

    public TagFunction getTagFunction() {
        // Throws IllegalArgumentException if the stored string names no TagFunction constant, and
        // NullPointerException if it is null.
        return TagFunction.valueOf(realmGet$tagFunction());
    }

    public String getSymbol() {
        return realmGet$symbol();
    }

    public void setSymbol(String symbol) {
        realmSet$symbol(symbol);
    }

    public TagSettingsModel getTagSetting() {
        return realmGet$tagSetting();
    }

    public void setTagSetting(TagSettingsModel tagSetting) {
        realmSet$tagSetting(tagSetting);
    }

    public String getPlace() {
        return realmGet$place();
    }

    public void setPlace(String place) {
        realmSet$place(place);
    }

    public Date getDate() {
        return realmGet$date();
    }

    public void setDate(Date date) {
        realmSet$date(date);
    }

    public LocationModel getLocation() {
        return realmGet$location();
    }

    public void setLocation(LocationModel location) {
        realmSet$location(location);
        // Keeps the tag's date in step with its location: a location carrying a date also sets
        // that date here. A null location, or one without a date, leaves the previous date as it
        // was.
        if (location != null && location.getDate() != null) {
            realmSet$date(location.getDate());
        }
    }

    public boolean isReady() {
        return realmGet$ready();
    }

    public void setReady(boolean ready) {
        realmSet$ready(ready);
    }

    public boolean isConnected() {
        return connectedState;
    }

    public void setConnected(boolean connectedState) {
        this.connectedState = connectedState;
    }

    public boolean isParkingOnly() {
        return realmGet$parkingOnly();
    }

    public void setParkingOnly(boolean parkingOnly) {
        realmSet$parkingOnly(parkingOnly);
    }

    /**
     * These proxy-interface methods only read and write the backing fields; the public accessors
     * above wrap them.
     */
    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public LocationModel realmGet$location() {
        return location;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public boolean realmGet$pairedState() {
        return pairedState;
    }

    @Override
    public boolean realmGet$parkingOnly() {
        return parkingOnly;
    }

    @Override
    public String realmGet$place() {
        return place;
    }

    @Override
    public boolean realmGet$ready() {
        return ready;
    }

    @Override
    public String realmGet$symbol() {
        return symbol;
    }

    @Override
    public String realmGet$tagFunction() {
        return tagFunction;
    }

    @Override
    public TagSettingsModel realmGet$tagSetting() {
        return tagSetting;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$location(LocationModel location) {
        this.location = location;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$pairedState(boolean pairedState) {
        this.pairedState = pairedState;
    }

    @Override
    public void realmSet$parkingOnly(boolean parkingOnly) {
        this.parkingOnly = parkingOnly;
    }

    @Override
    public void realmSet$place(String place) {
        this.place = place;
    }

    @Override
    public void realmSet$ready(boolean ready) {
        this.ready = ready;
    }

    @Override
    public void realmSet$symbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public void realmSet$tagFunction(String tagFunction) {
        this.tagFunction = tagFunction;
    }

    @Override
    public void realmSet$tagSetting(TagSettingsModel tagSetting) {
        this.tagSetting = tagSetting;
    }
}

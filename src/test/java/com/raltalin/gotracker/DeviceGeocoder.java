/*
 * Stands in for Geocoder while Robolectric runs it as a shadow. answer stores one address, and
 * both lookups return a new copy of that one-element list whatever point, name or maxResults they
 * are given. Before the first answer, lookups return an empty list.
 */
package com.raltalin.gotracker;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoding service, for tests and the start command ({@code @Config(shadows =
 * DeviceGeocoder.class)}): a lookup by point or by name answers the place last given to
 * {@link #answer}. Robolectric's ShadowGeocoder leaves the blocking name lookup unanswered.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static final List<Address> places = new ArrayList<>();

    public static synchronized void answer(String line, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // Clearing before adding keeps at most one place, so a later answer replaces the earlier
        // one.
        places.clear();
        places.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        // Geocoder.isPresent() returns true under this shadow.
        return true;
    }

    @Implementation
    protected synchronized List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Returns a copy, so a caller that edits the list leaves the stored place untouched.
        return new ArrayList<>(places);
    }

    @Implementation
    protected synchronized List<Address> getFromLocationName(String locationName, int maxResults) {
        return new ArrayList<>(places);
    }
}

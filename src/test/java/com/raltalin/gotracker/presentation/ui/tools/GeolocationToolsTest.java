/*
 * Robolectric tests for FusedLocation and GeoCoderTools. The two location tests clear
 * FusedLocation's static instance field by reflection, so getInstance builds a fresh object for
 * each test. They register listeners through connect, then idle the main looper twice: once so the
 * posted connection callbacks run, and once so a fix simulated on the shadow LocationManager
 * reaches the listeners. Every listener appends to one list, so the asserted string checks both
 * which callbacks fired and in what order. The geocoding test changes the answer of the shadow
 * Geocoder held inside GeoCoderTools, and waits for each asynchronous reply before making the next
 * call.
 */
package com.raltalin.gotracker.presentation.ui.tools;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.presentation.ui.tools.geolocation.FusedLocation;
import com.raltalin.gotracker.presentation.ui.tools.geolocation.GeoCoderTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.raltalin.gotracker.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeolocationToolsTest {

    /**
     * The Robolectric application serves as the context for the tools, and its shadow grants
     * location permission.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stamps the fix with the current time, so a fix built later in a test counts as newer than
     * one built earlier; accuracy is a radius in metres, and a smaller value is sharper.
     */
    private static Location fix(String provider, double latitude, double longitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test public void aFixAfterConnectReachesServiceAndMapAndIsPreferred() {
        // Granted before connect, so the updates that connect asks for are allowed from the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A sharper fix from another provider, which getLastLocation would pick by accuracy alone.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1, 1, 1));
        // Clears the singleton so that listeners left by an earlier test cannot hear this test's
        // fix.
        ReflectionHelpers.setStaticField(FusedLocation.class, "instance", null);
        FusedLocation fusedLocation = FusedLocation.getInstance(app);
        List<String> heard = new ArrayList<>();
        fusedLocation.connect(() -> heard.add("connected"), location -> heard.add("service " + location.getLatitude()));
        // The second connect passes a null connection callback, so only the first adds "connected"
        // and the list shows it exactly once.
        fusedLocation.connect(null, location -> heard.add("map " + location.getLatitude()));
        // Runs what connect posted to the main looper, so "connected" is heard before any fix is
        // simulated.
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 50.45, 30.52, 20));
        // The simulated fix also reaches the listeners through the main looper, so the looper must
        // be idled again before asserting.
        shadowOf(Looper.getMainLooper()).idle();

        // The service listener hears the fix before the map listener, in the order the two were
        // passed to connect.
        assertEquals("[connected, service 50.45, map 50.45]", heard.toString());
        // The GPS fix at latitude 50.45 arrived after connect and wins over the network fix at
        // latitude 1, even though its accuracy of 20 is coarser than 1.
        assertEquals(50.45, fusedLocation.getLastLocation().getLatitude(), 0);
    }

    @Test public void aPermissionGrantedAfterConnectTakesEffectOnTheNextConnect() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ReflectionHelpers.setStaticField(FusedLocation.class, "instance", null);
        FusedLocation fusedLocation = FusedLocation.getInstance(app);
        List<String> heard = new ArrayList<>();
        // The service connects at the app's start, before the user has allowed location.
        fusedLocation.connect(() -> heard.add("connected"), location -> heard.add("service " + location.getLatitude()));
        shadowOf(Looper.getMainLooper()).idle();
        // The grant comes only after the first connect's posted work has already run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A map screen opens once it is allowed.
        fusedLocation.connect(null, location -> heard.add("map " + location.getLatitude()));
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 50.45, 30.52, 20));
        shadowOf(Looper.getMainLooper()).idle();

        // The service listener was registered before the grant and still hears the fix, so the
        // second connect has to start updates for every listener already held, not only for the
        // map's.
        assertEquals("[connected, service 50.45, map 50.45]", heard.toString());
    }

    @Test public void reverseGeocodeTagAnswersTheLocalityOrNotAvailable() throws Exception {
        // Each GeoCoderTools keeps its Geocoder in a private field named geocoder; the test
        // reaches it by reflection to set its shadow's answer.
        GeoCoderTools tools = new GeoCoderTools(app);
        Address kyiv = new Address(Locale.US);
        kyiv.setLocality("Kyiv");
        // Until it is changed, the shadow returns this one address for any lookup.
        shadowOf((Geocoder) ReflectionHelpers.getField(tools, "geocoder")).setFromLocation(Collections.singletonList(kyiv));
        List<String> places = new ArrayList<>();
        // The place handed to the callback carries the tag passed in as its name and the looked-up
        // locality, for example "AA:BB Kyiv".
        tools.reverseGeocodeTag("AA:BB", new LatLng(50.45, 30.52), place -> places.add(place.getName() + " " + place.getLocality()));
        // The answer arrives asynchronously, so the test waits for it before changing the
        // geocoder's answer; otherwise the empty answer could reach this first lookup.
        await(() -> places.size() == 1);

        // An empty result means no address is known for the point.
        shadowOf((Geocoder) ReflectionHelpers.getField(tools, "geocoder")).setFromLocation(Collections.emptyList());
        tools.reverseGeocodeTag("CC:DD", new LatLng(0, 0), place -> places.add(place.getName() + " " + place.getLocality()));
        await(() -> places.size() == 2);

        // With no address, the locality falls back to the location_not_available string, while the
        // name is still the tag "CC:DD".
        assertEquals("[AA:BB Kyiv, CC:DD " + app.getString(R.string.location_not_available) + "]", places.toString());
    }
}

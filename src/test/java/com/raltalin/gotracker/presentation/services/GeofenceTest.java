/*
 * Exercises geofence handling from start to finish. Saved locations go into Realm, and simulated
 * GPS fixes are pushed through the shadow LocationManager. Each queued GeofenceTransitionService
 * start is then run by hand, and the test reads the last broadcast, the service's at-home state
 * and the posted notification. The FusedLocation instance and GoTrackerService.homeState are
 * cleared before every test. Locations and the tag are saved before the service is created, and
 * every fix idles the main looper before anything is asserted.
 */
package com.raltalin.gotracker.presentation.services;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.interactors.impl.LocationInteractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.TagSetupInteractorImpl;
import com.raltalin.gotracker.domain.model.LocationColor;
import com.raltalin.gotracker.domain.model.LocationModel;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.presentation.ui.tools.bluetooth.BluetoothHelper;
import com.raltalin.gotracker.presentation.ui.tools.geolocation.FusedLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    /**
     * The tag is saved under this address and the BluetoothHelper singleton is fetched with it, so
     * both refer to the same tag.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:FF";
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final LocationInteractorImpl locations = new LocationInteractorImpl();
    private Realm realm;
    /**
     * Fake clock in milliseconds. Each fix advances it, so every fix is newer than the one before.
     */
    private long clock = System.currentTimeMillis();

    @Before public void setUp() {
        // Clearing both statics keeps a location instance or home decision left by an earlier test
        // out of this one.
        ReflectionHelpers.setStaticField(FusedLocation.class, "instance", null);
        ReflectionHelpers.setStaticField(GoTrackerService.class, "homeState", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Each test opens its own default Realm instance and closes it in tearDown. The location
        // interactor writes saved places through it.
        realm = Realm.getDefaultInstance();
        locations.setRealm(realm);
    }

    @After public void tearDown() {
        realm.close();
    }

    private void save(String name, double lat, double lng) {
        // Longitude is passed ahead of latitude here, the reverse of this helper's own parameter
        // order.
        locations.add(new LocationModel(0, lng, lat, name, name, new Date(), LocationColor.RED.toString()));
    }

    private void fix(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        // Example: starting from T, the first fix is stamped T+5000 ms and the second T+10000 ms.
        location.setTime(clock += 5000);
        // Milliseconds times 1,000,000 gives nanoseconds, so elapsed time moves in step with the
        // fix time.
        location.setElapsedRealtimeNanos(clock * 1000000);
        shadowOf(manager).simulateLocation(location);
        // Runs the queued main-thread work, so the listeners have processed the fix before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next GeofenceTransitionService start, run as the system would. */
    private Intent handleNextTransition() {
        Intent intent;
        // Skips the starts of other services. A GeofenceTransitionService start must be queued, or
        // the loop runs past the end of the queue.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(GeofenceTransitionService.class.getName()));
        // onHandleIntent is called directly on the test thread, so the transition is handled
        // synchronously. The following idle lets any work it posted to the main thread finish.
        Robolectric.buildIntentService(GeofenceTransitionService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The latest broadcast belongs to this transition, and earlier ones stay in the list.
        return broadcasts.get(broadcasts.size() - 1);
    }

    private String notificationTitle() {
        // Reads notification id 0. Null means nothing has been posted yet.
        Notification notification = shadowOf(notifications).getNotification(0);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test public void aFixEnteringOrLeavingASavedLocationSetsHomeNotifiesAndBroadcasts() {
        save("Home", 50.45, 30.52);
        save("Work", 50.50, 30.60);
        TagSetupInteractorImpl tags = new TagSetupInteractorImpl();
        tags.setRealm(realm);
        // Registers the tag under MAC as paired. Its connection state later decides whether an
        // entry is notified.
        tags.update(new TagModel(MAC, true));
        GoTrackerService service = Robolectric.buildService(GoTrackerService.class).create().get();
        // Lets the service's startup work on the main looper finish before the first fix arrives.
        shadowOf(Looper.getMainLooper()).idle();

        fix(50.45, 30.52, 10);
        Intent broadcast = handleNextTransition();
        assertEquals(app.getPackageName(), broadcast.getAction());
        // Type 1 goes with being at home below. The default 0 would only appear if the extra were
        // absent.
        assertEquals(1, broadcast.getIntExtra("transitionType", 0));
        assertTrue(service.isAtHome());
        // No paired tag is connected, so entering is not told.
        assertNull(notificationTitle());

        fix(50.50, 30.60, 10);
        // Moving to Work yields type 2 and clears the at-home state. Leaving is notified even
        // though no tag is connected.
        assertEquals(2, handleNextTransition().getIntExtra("transitionType", 0));
        assertFalse(service.isAtHome());
        assertEquals(app.getString(R.string.notification_left_geofence_title), notificationTitle());

        // Dynamic proxy standing in for a BLE device: getConnectionState answers CONNECTED and
        // every other method returns null.
        RxBleDevice device = (RxBleDevice) Proxy.newProxyInstance(RxBleDevice.class.getClassLoader(), new Class[] {RxBleDevice.class},
                (proxy, method, args) -> method.getName().equals("getConnectionState") ? RxBleConnection.RxBleConnectionState.CONNECTED : null);
        // Puts the proxy into the BluetoothHelper singleton for MAC, so the service sees a
        // connected tag.
        ReflectionHelpers.setField(BluetoothHelper.getInstance(app, MAC), "device", device);
        // No new fix is simulated. This handles the next transition start already queued, which
        // should be an entry and is now notified because the tag reads as connected.
        assertEquals(1, handleNextTransition().getIntExtra("transitionType", 0));
        assertTrue(service.isAtHome());
        assertEquals(app.getString(R.string.notification_enter_geofence_title), notificationTitle());
    }

    /**
     * With homeState null, no transition has decided home yet, so isAtHome judges the fix against
     * saved locations using its accuracy.
     */
    @Test public void beforeAnyTransitionHomeIsNearASavedLocationByTheFixAccuracy() {
        save("Home", 50.45, 30.52);
        GoTrackerService service = Robolectric.buildService(GoTrackerService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // About 150 m north: within reach of a rough fix, out of reach of a sharp one.
        fix(50.45135, 30.52, 80);
        assertTrue(service.isAtHome());
        // Clears the decision taken from the first fix, so the second fix is judged afresh.
        ReflectionHelpers.setStaticField(GoTrackerService.class, "homeState", null);
        // A fix 0.00136 degrees north, about 151 m away, with 30 m accuracy is expected to fall
        // outside home.
        fix(50.45136, 30.52, 30);
        assertFalse(service.isAtHome());
    }
}

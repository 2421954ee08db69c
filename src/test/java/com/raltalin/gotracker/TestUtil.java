/*
 * Helpers shared by the Robolectric tests: waits that poll a condition while running the work
 * posted to the main looper, a fake installed maps package, and a created service whose binder is
 * handed to any screen that binds it. await only runs tasks that are already due, while later
 * builds on await and also moves the looper clock forward, so delayed posts can fire.
 */
package com.raltalin.gotracker;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.raltalin.gotracker.presentation.services.GoTrackerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until the condition holds, for work posted back from pool threads. */
public final class TestUtil {
    private TestUtil() {
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so a condition that already holds returns at
        // once; otherwise there are at most 500 rounds of 10 ms sleep, about five seconds of real
        // time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Results posted from pool threads wait in the paused main looper until idle runs
            // them, so without this step callbacks would never arrive and the condition could
            // never change.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The check runs once more after the loop so that a timeout fails the test with a message
        // instead of returning quietly.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Waits with the clock going on, for the screens' and the services' short delays. */
    public static void later(BooleanSupplier condition) throws InterruptedException {
        await(() -> {
            // Each poll moves the clock 100 ms, so across up to 500 polls as much as 50 simulated
            // seconds of delayed posts can fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Google Maps on the phone: the map screens look for it before they make a map. */
    public static void installMapsApp() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
    }

    /** The app's service, created and handed to the screens that bind it, as the system would. */
    public static GoTrackerService bindService() {
        // The service is only created, never started; registering its binder under the
        // GoTrackerService component makes every bindService call in the tests connect to this
        // same instance.
        GoTrackerService service = Robolectric.buildService(GoTrackerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GoTrackerService.class), service.onBind(null));
        return service;
    }
}

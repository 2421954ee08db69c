/*
 * Application class that sets up process-wide services in onCreate: crash reporting, the Realm
 * database with its schema version and migration, and the shared Bluetooth client. It then starts
 * the tracking service and plants the logging tree. Other components reach the Bluetooth client
 * through getBleClient and the analytics tracker through getTracker, which builds it on first use.
 */
package com.raltalin.gotracker;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.internal.RxBleLog;
import com.raltalin.gotracker.domain.model.Migration;
import com.raltalin.gotracker.presentation.services.GoTrackerService;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import timber.log.Timber;

public class GoTrackerApplication extends MultiDexApplication {

    private static final String TAG = "GoTrackerApplication";

    private Tracker tracker;
    private RxBleClient bleClient;

    public static RxBleClient getBleClient(Context context) {
        // The cast holds only for contexts of this app, and the result is null until onCreate has
        // created the client.
        GoTrackerApplication goTrackerApplication = (GoTrackerApplication) context.getApplicationContext();
        return goTrackerApplication.bleClient;
    }

    public static boolean initialized;

    public static Location dummyLocation = new Location("dummyprovider");
    public static String defaultCity = "Kyiv";

    static {
        dummyLocation.setLatitude(50.449977);
        dummyLocation.setLongitude(30.524319);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override public void onCreate() {
        super.onCreate();
        Timber.d("onCreate");
        Fabric.with(this, new Crashlytics.Builder().core(
                new CrashlyticsCore.Builder().disabled(false).build()).build());

        // Realm must be initialised before a configuration is built or set as the default.
        Realm.init(this);

        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .schemaVersion(2)
                .migration(new Migration())
                .build();

        Realm.setDefaultConfiguration(configuration);

        // Created before the service starts, so the service can read it through getBleClient.
        bleClient = RxBleClient.create(this);
        RxBleClient.setLogLevel(RxBleLog.DEBUG);
        startBluetoothService();

        Timber.plant(new ExceptionLoggingTree());

    }

    private void startBluetoothService() {
        Timber.d("startBluetoothService");
        this.startService(new Intent(this, GoTrackerService.class));
    }

    /**
     * Synchronized so that concurrent first calls create a single Tracker.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}

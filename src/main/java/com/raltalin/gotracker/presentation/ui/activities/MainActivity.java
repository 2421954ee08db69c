/*
 * Main screen that hosts MainFragment and connects it to the background GoTrackerService. onCreate
 * prepares the service connection, clears GoTrackerService.isActive and shows the privacy dialog
 * if it was never acknowledged. Every onResumeFragments walks a chain: fine location permission,
 * then coarse location permission, then the GPS provider, then a Bluetooth enable request.
 * onResume starts the service if needed, binds to it and registers a geofence-transition receiver
 * and a Bluetooth-state receiver. onPause reverses this and puts the service into foreground mode.
 * While bound, the service calls back into the fragment to refresh the map, the home-state
 * indicator and the place lists.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.location.Geofence;
import com.raltalin.gotracker.GoTrackerApplication;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.presentation.services.GoTrackerService;
import com.raltalin.gotracker.presentation.ui.fragments.MainFragment;
import com.raltalin.gotracker.presentation.ui.tools.map.MapHelper;
import com.raltalin.gotracker.presentation.ui.utils.BluetoothEnableRequest;
import com.raltalin.gotracker.presentation.ui.utils.PermissionUtils;
import com.raltalin.gotracker.presentation.ui.utils.Util;

import timber.log.Timber;

public class MainActivity extends SingleFragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String logTag = "MainActivity";

    /**
     * Listens for broadcasts whose action equals the package name. An "transitionType" extra equal
     * to GEOFENCE_TRANSITION_ENTER reloads the fragment with true. Any other value, including a
     * missing key (getInt gives 0), reloads it with false. An intent with no extras is ignored.
     */
    private BroadcastReceiver transitionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int transitionType = bundle.getInt("transitionType");

                if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    if (mainFragment != null)
                        mainFragment.reload(true);
                } else {
                    if (mainFragment != null)
                        mainFragment.reload(false);
                }
            }
        }
    };

    /**
     * Only a change to STATE_OFF triggers a new enable request. Every other state is ignored, and
     * so is a missing extra, which yields ERROR.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Returns early because a switch on a null String throws a NullPointerException.
            if (action == null)
                return;

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            requestBluetoothEnable();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Set by createFragment and refreshed from the container in onRequestPermissionsResult. The
     * receivers and onBackPressed null-check it before use.
     */
    private MainFragment mainFragment;
    /**
     * Assigned in onServiceConnected and nulled in onServiceDisconnected. It is null before the
     * first connection, which is why onPause and the Bluetooth callback check it.
     */
    private GoTrackerService trackerService;
    private ServiceConnection serviceConnection;

    @Override
    protected Fragment createFragment() {
        this.mainFragment = MainFragment.newInstance();
        return mainFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The connection must exist before onResume passes it to bindService. isActive is false
        // while this activity lives and is set back to true in onDestroy.
        this.serviceConnection = new GoTrackerServicdeConnection();
        GoTrackerService.isActive = false;

        super.onCreate(savedInstanceState);

        // Shows the dialog only when the "gotracker_gdpr_update" preference is still false.
        showPrivacyDialog();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Timber.d("onResumeFragments");

        // Runs on every resume of the fragments, so a denied permission is requested again each
        // time the screen returns.
        checkLocationState();
    }

    /**
     * Check if needed location permissions are enabled.
     */
    private void checkLocationState() {
        // The manager is used only in the final branch, after both permissions are granted.
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Check for location permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only one permission is requested per pass, fine before coarse. Request codes 1 and 2
            // are the values onRequestPermissionsResult branches on.
            Timber.w("ACCESS_FINE_LOCATION is not granted");

            // Request permissions
            PermissionUtils.requestPermission(this,
                    1,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Timber.w("ACCESS_COARSE_LOCATION is not granted");

            // Request permissions
            PermissionUtils.requestPermission(this,
                    2,
                    Manifest.permission.ACCESS_COARSE_LOCATION, true);
        } else {
            // Both permissions are granted here. If the GPS provider is on, Bluetooth is requested
            // next; if it is off, Util.checkLocationServices is called and Bluetooth is not
            // requested on this pass.
            boolean locationServiceEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (locationServiceEnabled) {
                requestBluetoothEnable();
            } else
                Util.checkLocationServices(this);
        }
    }

    /**
     * Callback received when a permission request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Timber.d("onRequestPermissionsResult");

        // The fragment is taken from the container, as after recreation createFragment is not
        // called. Without one, the result is dropped.
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // If the container holds no fragment, the permission result is ignored.
        if (mainFragment != null) {
            MapHelper helper = mainFragment.getMapHelper();

            // A fine-location grant turns tracking off and enables the my-location layer, and a
            // denial turns tracking on. For coarse location, a denial does nothing.
            if (requestCode == 1) {
                // Request for fine location permission.
                if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    helper.setTrackingEnabled(false);
                    // Enable the my location layer if the permission has been granted.
                    helper.enableMyLocation();
                } else {
                    helper.setTrackingEnabled(true);
                }

            } else if (requestCode == 2) {
                // Request for coarse location permission.
                if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    helper.setTrackingEnabled(false);
                    // Enable the my location layer if the permission has been granted.
                    helper.enableMyLocation();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The service is explicitly started only while GoTrackerApplication.initialized is false.
        // Binding below happens on every resume regardless.
        if (!GoTrackerApplication.initialized)
            startBluetoothService();

        Intent serviceIntent = new Intent(this, GoTrackerService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. onServiceConnected arrives
        // asynchronously after this returns.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Both receivers are registered here and unregistered in onPause. The calls must stay
        // paired, because unregistering a receiver that is not registered throws an
        // IllegalArgumentException.
        registerReceiver(transitionReceiver, new IntentFilter(this.getPackageName()));
        registerReceiver(bluetoothReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    private void startBluetoothService() {
        Timber.d("startBluetoothService");

        Intent intent = new Intent(this, GoTrackerService.class);
        startService(intent);
    }

    @Override
    protected void onPause() {
        Timber.d("onPause");

        if (trackerService != null) {
            // The service is moved to foreground mode before unbinding. onServiceConnected undoes
            // this with stopForegroundMode on the next bind.
            trackerService.startForegroundMode();
        }

        // unbindService does not invoke onServiceDisconnected, so trackerService still holds the
        // last reference after this call.
        unbindService(serviceConnection);

        unregisterReceiver(transitionReceiver);
        unregisterReceiver(bluetoothReceiver);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reverses the false set in onCreate once the activity is destroyed.
        GoTrackerService.isActive = true;
    }

    /**
     * Request to enable Bluetooth.
     */
    private void requestBluetoothEnable() {
        // Paired devices are reconnected only while the service is bound.
        new BluetoothEnableRequest() {
            // Runs once Bluetooth is on. Paired devices are reconnected only if a service is
            // currently referenced.
            @Override
            public void onBluetoothEnabled() {
                // Reconnect to the paired devices
                if (trackerService != null) {
                    trackerService.connectToPairedDevices();
                }
            }
        }.requestBluetoothEnable(this);
    }

    @Override
    protected String getScreenName() {
        return MainActivity.class.getSimpleName();
    }

    /**
     * Show the Dialog Alert with a message relative to user privacy
     */
    private void showPrivacyDialog() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false when the key was never written. ContractActivity.finishContract and
        // both buttons below set it to true.
        boolean gdpr = sharedPreferences.getBoolean("gotracker_gdpr_update", false);

        if (gdpr == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            builder.setTitle(getString(R.string.core_message_privacy_title))
                    .setMessage(getString(R.string.core_message_privacy_text))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.core_message_privacy_ok), (di, which) -> {
                        // Stores the acknowledgement so the dialog is not shown on later launches.
                        SharedPreferences.Editor sPEditor = sharedPreferences.edit();
                        sPEditor.putBoolean("gotracker_gdpr_update", true);
                        sPEditor.apply();
                    })
                    .setNeutralButton(getString(R.string.core_message_privacy_term), (di, which) -> {
                        // Opens the terms with "ShowOnly" set to true, which hides
                        // ContractActivity's footer. Viewing the terms this way also stores the
                        // acknowledgement. The dialog is not cancelable, so one of the two buttons
                        // must be pressed.
                        Intent intent = new Intent(this, ContractActivity.class);
                        intent.putExtra("ShowOnly",true);
                        startActivity(intent);

                        SharedPreferences.Editor sPEditor = sharedPreferences.edit();
                        sPEditor.putBoolean("gotracker_gdpr_update", true);
                        sPEditor.apply();
                    }).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and leaves the screen only when no drawer is open.
        if (mainFragment != null && mainFragment.isDrawerOpen()) {
            mainFragment.closeDrawer();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Receives the service binder, wires the service's UI callbacks to the fragment, and forgets
     * the service when the connection is lost.
     */
    private class GoTrackerServicdeConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Timber.d("onServiceConnected");
            GoTrackerService.GoTrackerBinder binder = (GoTrackerService.GoTrackerBinder) iBinder;
            trackerService = binder.getService();
            // Foreground mode is dropped while the activity is bound. It is restored in onPause.
            trackerService.stopForegroundMode();

            // These actions let the service push map and place changes into the fragment whenever
            // its state changes.
            trackerService.setUiAction(() -> updateMap());
            trackerService.setPlaceAction(() -> updatePlace());

            trackerService.connectToPairedDevices();

            // An immediate refresh runs only when a fragment exists, so the screen shows current
            // data as soon as the binding completes.
            if (mainFragment != null) {
                updatePlace();
                updateMap();
            }
        }

        private void updatePlace() {
            Timber.d("updatePlace");
            mainFragment.updateAdapters();
        }

        private void updateMap() {
            Timber.d("updateMap");
            // The home state is read from the service on every update, then applied after the map
            // is refreshed.
            boolean isAtHome = trackerService.isAtHome();
            mainFragment.refreshMap();
            mainFragment.setHomeStateVisibility(isAtHome);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes the null checks in onPause and the Bluetooth callback
            // skip service calls after the connection is lost.
            trackerService = null;
        }
    }
}

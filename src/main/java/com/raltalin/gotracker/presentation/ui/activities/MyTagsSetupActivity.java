/*
 * Hosts MyTagsSetupFragment and binds to GoTrackerService while the activity is in the foreground.
 * Each resume binds (creating the service if needed) and also starts it when the application is
 * not initialized. On connection, the service leaves foreground mode, connects to paired devices
 * and gives the fragment its retry action as the dismiss action. On pause, the service returns to
 * foreground mode before the activity unbinds.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.raltalin.gotracker.GoTrackerApplication;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.presentation.services.GoTrackerService;
import com.raltalin.gotracker.presentation.ui.fragments.MyTagsSetupFragment;

import timber.log.Timber;

public class MyTagsSetupActivity extends SingleFragmentActivity {

    private static final String TAG = "MyTagsSetupActivity";

    private MyTagsSetupFragment fragment;
    // Bluetooth service reference.
    private GoTrackerService service;

    @Override
    protected Fragment createFragment() {
        // Kept for the service connection. After recreation createFragment is not called, and the
        // connection takes the restored fragment from the container.
        fragment = MyTagsSetupFragment.newInstance();
        return fragment;
    }

    /**
     * One connection object serves every bind in onResume and the matching unbindService in
     * onPause.
     */
    private ServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so it exists before the base class creates and adds the
        // fragment.
        serviceConnection = new GoTrackerServicdeConnection();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, GoTrackerService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Starting the service as well as binding it keeps it running after onPause unbinds it.
        if (!GoTrackerApplication.initialized) startBluetoothService();
    }

    private void startBluetoothService() {
        Timber.d("startBluetoothService");
        Intent intent = new Intent(this, GoTrackerService.class);
        startService(intent);
    }

    @Override
    protected void onPause() {
        Timber.d("onPause");
        // service stays null until the connection callback runs, so a pause before that skips
        // foreground mode and only unbinds.
        if (service != null) service.startForegroundMode();
        unbindService(serviceConnection);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return MyTagsSetupActivity.class.getSimpleName();
    }

    /**
     * Bluetooth service connection.
     */
    private class GoTrackerServicdeConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Timber.d("onServiceConnected");
            GoTrackerService.GoTrackerBinder trackerBinder = (GoTrackerService.GoTrackerBinder) binder;
            service = trackerBinder.getService();
            // Foreground mode is left while the activity is visible and resumed in onPause, so the
            // two calls form a pair.
            service.stopForegroundMode();
            service.connectToPairedDevices();
            fragment = (MyTagsSetupFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // The dismiss action is set only when a fragment is in the container.
            if (fragment != null) fragment.setDismissAction(service.getRetryAction());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes onPause skip startForegroundMode on a service that is
            // gone.
            service = null;
        }
    }
}

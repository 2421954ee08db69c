/*
 * Runs onLocationServicesEnabled at once when the GPS provider is on. Otherwise it opens the
 * system location settings screen through startActivityForResult with request code 2 and does not
 * call the callback, leaving the activity's result handling to react.
 */
package com.raltalin.gotracker.presentation.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

public abstract class LocationServicesEnableRequest {

    public void requestLocationServices(AppCompatActivity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivityForResult(myIntent, 2);
        } else {
            onLocationServicesEnabled();
        }
    }

    public abstract void onLocationServicesEnabled();
}

/*
 * Answers three location checks: whether a coarse or fine location permission is held, whether the
 * network or GPS provider is enabled, and whether the running Android release is API 23 or later,
 * where the provider check applies.
 */
package com.polidea.rxandroidble.internal.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

public class LocationServicesStatus {

    private final Context context;
    private final LocationManager locationManager;

    public LocationServicesStatus(Context context, LocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;
    }

    public boolean isLocationPermissionOk() {
        return isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                || isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean isLocationProviderOk() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isLocationProviderEnabledRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true without calling
     * checkSelfPermission, which exists only from that level; the annotation silences lint for
     * that call.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isPermissionGranted(String permissionName) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
    }
}

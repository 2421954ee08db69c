package com.polidea.rxandroidble.internal.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

public class LocationServicesStatus {

    private final Context a;
    private final LocationManager b;

    public LocationServicesStatus(Context context, LocationManager locationManager) {
        this.a = context;
        this.b = locationManager;
    }

    public boolean a() {
        return a(Manifest.permission.ACCESS_COARSE_LOCATION)
                || a(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Either the network or the GPS provider being enabled is enough.
     */
    public boolean b() {
        return b.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || b.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean c() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Below API level M, permissions are granted at install, so the check passes there.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean a(String permissionName) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || a.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
    }
}

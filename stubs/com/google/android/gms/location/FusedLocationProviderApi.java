// Stand-in for Google Play services' FusedLocationProviderApi (not servable here): fixes come from
// Android's LocationManager, each provider but the passive one asked at the request's rate, and
// reach the listener through the main looper while its client stays connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The newest fix that any provider holds, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        // This stub picks the newest fix by time among the enabled LocationManager providers,
        // unlike Play services, which answers from its own fused provider.
        LocationManager manager = locationManager(client);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime()))
                last = location;
        }
        return last;
    }

    public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        // There is no check here that the client is connected, unlike Play services, which throws
        // IllegalStateException; instead, the first fix that arrives while disconnected drops the
        // listener.
        removeLocationUpdates(client, listener);
        final LocationManager manager = locationManager(client);
        android.location.LocationListener feed = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (client.isConnected())
                    listener.onLocationChanged(location);
                else
                    removeLocationUpdates(client, listener);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(listener, feed);
        for (String provider : manager.getProviders(true))
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
                manager.requestLocationUpdates(provider, request.fastestInterval, request.smallestDisplacement, feed, Looper.getMainLooper());
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener feed = listeners.remove(listener);
        if (feed != null)
            locationManager(client).removeUpdates(feed);
        return new PendingResult<>(new Status(0));
    }

    static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
}

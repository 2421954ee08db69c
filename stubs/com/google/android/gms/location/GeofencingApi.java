// Stand-in for Google Play services' GeofencingApi (not servable here): keeps the registered circles,
// checks each new fix from Android's LocationManager against them and, on an enter or exit, sends
// the registered PendingIntent with the extras that GeofencingEvent.fromIntent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeofencingApi {
    /** Registered fences by request id; a new fence under the same id replaces the old one. */
    private final Map<String, Watch> watches = new LinkedHashMap<>();
    private Context context;
    private LocationManager manager;

    private final android.location.LocationListener feed = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (Watch watch : new ArrayList<>(watches.values()))
                check(watch, location);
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

    GeofencingApi() {
    }

    /**
     * Always returns a success status (code 0) here, while the library can fail, for instance when
     * location is off. Fences are checked on the device against LocationManager fixes, requested
     * every second from each enabled provider except the passive one.
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager clientManager = FusedLocationProviderApi.locationManager(client);
        // A client with a different LocationManager drops every fence added earlier, which the
        // library does not do.
        if (clientManager != manager) {
            // Fences belong to one application's location service.
            stopWatching();
            watches.clear();
            context = client.getContext().getApplicationContext();
            manager = clientManager;
        }
        Location last = LocationServices.FusedLocationApi.getLastLocation(client);
        for (Geofence geofence : request.geofences) {
            Watch watch = new Watch(geofence, pendingIntent, request.initialTrigger);
            watches.put(geofence.requestId, watch);
            if (last != null)
                check(watch, last);
        }
        if (!watches.isEmpty())
            for (String provider : manager.getProviders(true))
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
                    manager.requestLocationUpdates(provider, 1000, 0, feed, Looper.getMainLooper());
        return new PendingResult<>(new Status(0));
    }

    /** Removes every fence that was added with this PendingIntent. */
    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        watches.values().removeIf(watch -> watch.pendingIntent.equals(pendingIntent));
        if (watches.isEmpty())
            stopWatching();
        return new PendingResult<>(new Status(0));
    }

    private void stopWatching() {
        if (manager != null)
            manager.removeUpdates(feed);
    }

    private void check(Watch watch, Location location) {
        Geofence fence = watch.geofence;
        if (fence.expirationDuration != Geofence.NEVER_EXPIRE && SystemClock.elapsedRealtime() > watch.expiresAt) {
            watches.remove(fence.requestId);
            return;
        }
        float[] distance = new float[1];
        Location.distanceBetween(fence.latitude, fence.longitude, location.getLatitude(), location.getLongitude(), distance);
        boolean inside = distance[0] <= fence.radius;
        Boolean wasInside = watch.inside;
        watch.inside = inside;
        int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
        // Only an initial enter is reported when the device starts inside a fence. The library's
        // initial exit and dwell triggers, and its dwell transitions, never fire here.
        boolean changed = wasInside == null
                ? inside && (watch.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                : wasInside != inside;
        if (!changed || (fence.transitionTypes & transition) == 0)
            return;
        Intent event = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(Collections.singletonList(fence.requestId)));
        try {
            watch.pendingIntent.send(context, 0, event);
        } catch (PendingIntent.CanceledException e) {
            watches.remove(fence.requestId);
        }
    }

    private static final class Watch {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        final long expiresAt;
        Boolean inside;

        Watch(Geofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
            this.expiresAt = SystemClock.elapsedRealtime() + geofence.expirationDuration;
        }
    }
}

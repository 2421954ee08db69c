/*
 * Builds a 100 m enter-and-exit geofence for each location model and registers the list with Play
 * services, so that transitions start GeofenceTransitionService. setGeofences replaces the held
 * list and registers it, and removeAll removes every geofence tied to the shared PendingIntent.
 * The client comes from FusedLocation, so fences can only be registered after that client has
 * connected.
 */
package com.raltalin.gotracker.presentation.ui.tools.geolocation;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.raltalin.gotracker.domain.model.LocationModel;
import com.raltalin.gotracker.presentation.services.GeofenceTransitionService;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Registers geofences through the client owned by FusedLocation. Adding and removing return
 * silently unless apiClient.isConnected() is true.
 */
public class GeofencingTools {

    private static final String TAG ="GeofencingTools";
    private List<Geofence> geofences;
    private  PendingIntent pendingIntent;
    private GoogleApiClient apiClient;
    private Context context;
    private FusedLocation fusedLocation;
    /**
     * Request code 0 together with FLAG_UPDATE_CURRENT means every add and remove uses the same
     * PendingIntent.
     */
    private final int geofenceRequestCode = 0;

    public GeofencingTools(Context context, FusedLocation fusedLocation){
        this.context = context;
        this.fusedLocation = fusedLocation;
        this.apiClient = this.fusedLocation.getApiClient();
    }

    public void setGeofences(List<LocationModel> locationModels){
            // The list is rebuilt on every call, so only the models passed now go into the
            // request.
            geofences = new ArrayList<>();

            for (LocationModel locationModel : locationModels) {
                Geofence geofence = createGeofence(locationModel);
                geofences.add(geofence);
            }
            addGeofences();
    }

    public void removeAll(){
        removeGeofences();
    }

    private Geofence createGeofence(LocationModel locationModel) {
        Timber.d("createGeofence");
        // Called only to start location updates through FusedLocation when it is connected and
        // permitted. The returned fix is dropped.
        fusedLocation.getLastLocation();
        // Each geofence is named by its location's id and has a 100 m radius. All of them never
        // expire and report both enter and exit transitions.
        return new Geofence.Builder()
                .setRequestId(String.valueOf(locationModel.getId()))
                .setCircularRegion(locationModel.getLatitude().doubleValue(),
                        locationModel.getLongtitude().doubleValue(), 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    private GeofencingRequest buildRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Makes the service report an enter transition right away for fences the device is already
        // inside.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofences);
        return builder.build();
    }

    private void addGeofences() {
        Timber.d("addGeofences");
        if (!apiClient.isConnected()) {
            return;
        }
        try {
            LocationServices.GeofencingApi.addGeofences(
                    apiClient,
                    buildRequest(),
                    getPendingIntent()
            ).setResultCallback(status -> Timber.d("onResult: %s ", status.toString()));
        } catch (SecurityException securityException) {
            Timber.e(securityException,"Invalid location permission. " +
                    "You need to use ACCESS_FINE_LOCATION with geofences");
        }
    }

    private void removeGeofences() {
        Timber.d("removeGeofences()");
        if (!apiClient.isConnected()) {
            return;
        }
        // Removing by PendingIntent drops every geofence registered with it. Unlike adding, a
        // SecurityException here is not caught.
        LocationServices.GeofencingApi.removeGeofences(
                apiClient,
                getPendingIntent()
        ).setResultCallback(status -> Timber.d("onResult: %s", status.toString()));
    }

    private PendingIntent getPendingIntent() {

        // Cached so that removal passes the same PendingIntent that adding registered.
        if (pendingIntent != null) {
            return pendingIntent;
        }
        Intent intent = new Intent(context, GeofenceTransitionService.class);
        pendingIntent = PendingIntent.getService(context, geofenceRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }
}

/*
 * Keeps one shared Google Play services location client, connects it, requests fused location
 * updates at a foreground or background rate, and passes each fix to up to two callbacks. connect
 * stores the callbacks and starts the client. onConnected, once fine-location permission is held,
 * sets connected, registers foreground updates and runs the stored connect action.
 * startLocationUpdates registers the listener only while connected and not already registered, and
 * the updatesRequested flag keeps it from registering twice. getLastLocation picks one fix from
 * the latest fused fix, the passive provider or the enabled providers.
 */
package com.raltalin.gotracker.presentation.ui.tools.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

import timber.log.Timber;

public class FusedLocation  implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG ="FusedLocation";
    /**
     * Created by the first getInstance call, whose context is then held for as long as this object
     * lives.
     */
    private static FusedLocation instance;
    private GoogleApiClient apiClient;
    private Context context;
    private LocationManager locationManager;
    private LocationRequest locationRequest;
    private Location currentLocation;
    /**
     * True from a successful requestLocationUpdates until the next setForegroundUpdates or
     * setBackgroundUpdates call, which lets startLocationUpdates skip a second registration.
     */
    private boolean updatesRequested;
    /**
     * onConnectedAction and locationAction come from a connect call that has an onConnected
     * action, and screenLocationAction from one that has none.
     */
    private Action0 onConnectedAction;
    private Action1<Location> locationAction;
    private Action1<Location> screenLocationAction;
    /**
     * Set only after onConnected passes the permission check, and cleared by disconnect.
     * startLocationUpdates needs it to be true.
     */
    private boolean connected;

    /**
     * Later calls return the existing object and ignore the context they pass.
     */
    public static FusedLocation getInstance(Context context){
        if(instance == null){
            instance = new FusedLocation(context);
        }
        return instance;
    }

    private FusedLocation(Context context) {
        this.context = context;
        apiClient = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        updatesRequested = false;
        connected = false;
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Without fine-location permission, connected stays false and onConnectedAction does not
        // run; the next connect call, once the permission is granted, runs this again.
        if (ActivityCompat.checkSelfPermission(this.context,
                Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Timber.d("onConnected");
        // Seeds currentLocation with the client's last fused fix, so getLastLocation has a fused
        // result before the first update arrives.
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        connected = true;
        // This registers the listener first, so the startLocationUpdates call inside
        // getLastLocation finds updatesRequested true and does nothing.
        setForegroundUpdates();
        getLastLocation();
        if(onConnectedAction != null ){
            // The empty Observable completes when subscribed, so onConnectedAction runs right away
            // on the calling thread.
            Observable
                    .empty()
                    .doOnCompleted(onConnectedAction )
                    .subscribe();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * The callbacks are replaced on every call, even when the client is not reconnected because
     * apiClient.isConnected() is already true. A map screen passes no onConnected action: its
     * onLocation is heard beside the service's, and replaces the previous screen's.
     */
    public void connect(Action0 onConnected, Action1<Location> onLocation){
        if(onConnected == null) {
            screenLocationAction = onLocation;
        } else {
            onConnectedAction = onConnected;
            locationAction = onLocation;
        }
        // If the client is already connected but connected is false, for example because
        // permission was missing earlier, onConnected is run directly to retry the permission
        // check and setup.
        if(!apiClient.isConnected()) {
            Timber.d("connect");
            apiClient.connect();
        } else if(!connected) {
            onConnected(null);
        }
    }

    /**
     * Clears connected, so startLocationUpdates does nothing until onConnected runs again.
     */
    public void disconnect(){
        apiClient.disconnect();
        connected = false;
    }

    public void setBackgroundUpdates(){
        Timber.d("setLocationUpdatesToBackground");
        // Unregisters the listener only if it was registered. The flag is then reset so that
        // startLocationUpdates registers again with the new 30-second request. While disconnected,
        // only locationRequest changes, and onConnected later replaces it with the foreground
        // request.
        if(updatesRequested){
            stopLocationUpdates();
        }
        updatesRequested = false;
        createBackgroundRequest();
        startLocationUpdates();
    }

    public void setForegroundUpdates(){
        Timber.d("setLocationUpdatesToForeground");
        if(updatesRequested){
            stopLocationUpdates();
        }
        updatesRequested = false;
        createForegroundRequest();
        startLocationUpdates();
    }

    /**
     * Picks one fix. It scans the enabled providers for the fix with the smallest accuracy radius,
     * then overrides that with currentLocation if it is set, or else with the passive provider's
     * fix. The scan therefore counts only when both are null. Example: gps at 10 m and network at
     * 40 m gives gps, unless a fused fix exists. Returns null without fine-location permission.
     */
    public Location getLastLocation(){
        Location location = null;
        startLocationUpdates();
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;

        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        for (String provider : providers) {
            location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            if (bestLocation == null
                    || location.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = location;
            }
        }
        Location bestFusedLocation = currentLocation;
        Location passiveLocation = locationManager.getLastKnownLocation(locationManager
        .getProvider(LocationManager.PASSIVE_PROVIDER).getName());

        try {
            if (bestFusedLocation != null)
                Timber.v("fusedLocation Latitude = " +
                        String.valueOf(bestFusedLocation.getLatitude()) +
                        " fusedLocation Longitude = " +
                        String.valueOf(bestFusedLocation.getLongitude()));
        } catch (Exception ex) {
            Timber.e(ex, null);
        }
        if(bestFusedLocation != null){
            bestLocation = bestFusedLocation;
        } else if(passiveLocation != null){
            bestLocation = passiveLocation;
        }
        return bestLocation;
    }

    public GoogleApiClient getApiClient(){
        return apiClient;
    }

    /**
     * Differs from the background request only in the fastest interval: 500 ms here versus 30 000
     * ms there.
     */
    private void createForegroundRequest() {
        locationRequest = new LocationRequest();
        // Updates come about every 30 s, as fast as every 500 ms, and only after the device moves
        // at least 1 m.
        locationRequest.setInterval(30 * 1000L);
        locationRequest.setFastestInterval(500L);
        locationRequest.setSmallestDisplacement(1f);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void createBackgroundRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(30 * 1000L);
        locationRequest.setFastestInterval(30 * 1000L);
        locationRequest.setSmallestDisplacement(1f);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void startLocationUpdates() {
        Timber.d("startLocationUpdates1");
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED){
            return;
        }
        Timber.d("startLocationUpdates2");
        // Without a connected client the request is skipped, and updatesRequested stays false so
        // that a later call can still register.
        if(!updatesRequested && connected) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
            updatesRequested = true;
        }
    }

    /**
     * Every delivered fix, even null, overwrites currentLocation, which getLastLocation then
     * prefers over all other sources. The fix is then forwarded to locationAction and
     * screenLocationAction when they are set.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Timber.d("startLocationUpdates3");
            if (location != null) {
                Timber.v("location.getLatitude()  = " +
                        String.valueOf(location.getLatitude())
                        + " location.setLongitude() = " + String.valueOf((location.getLongitude())));
            }
            // Stored before forwarding, so a callback that calls getLastLocation already sees this
            // fix.
            currentLocation = location;
            if(locationAction != null)
                Observable.just(location).subscribe(locationAction);
            if(screenLocationAction != null)
                Observable.just(location).subscribe(screenLocationAction);
        }
    };

    /**
     * Does nothing when there is no client or apiClient.isConnected() is false. Failures are logged, not
     * thrown. Callers reset updatesRequested themselves.
     */
    private void stopLocationUpdates() {
        if (apiClient==null)
            return;
        if (!apiClient.isConnected())
            return;

        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }

}

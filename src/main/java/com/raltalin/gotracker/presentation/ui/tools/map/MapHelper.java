/*
 * Wraps a GoogleMap shown in an activity. When the map is ready it sets up the controls and
 * listeners; it then draws tag, saved-location and history markers. Map taps, marker drags and
 * address searches become address text and "home" LocationModel values, which go to RxJava actions
 * the caller supplies. Two location sources feed it. A passive LocationManager listener keeps
 * lastLocation and can center the map once. FusedLocation updates move the markers of tags the
 * service reports as connected. Flags read in onMapReady must be set before the map arrives, and
 * showTags appends to the list that clearMarkers creates, so clearMarkers must run first.
 */
package com.raltalin.gotracker.presentation.ui.tools.map;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raltalin.gotracker.GoTrackerApplication;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.model.HistoryEventModel;
import com.raltalin.gotracker.domain.model.LocationColor;
import com.raltalin.gotracker.domain.model.LocationModel;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.presentation.services.GoTrackerService;
import com.raltalin.gotracker.presentation.ui.tools.geolocation.FusedLocation;
import com.raltalin.gotracker.presentation.ui.tools.geolocation.GeoCoderTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * The GoogleMap arrives only through onMapReady. Most drawing methods return early while it is
 * null, but applyTopPadding and moveCamera use it without a check.
 */
public class MapHelper implements GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {
    private static final String TAG = "MapHelper";

    private AppCompatActivity activity;
    private GoogleMap map;
    private UiSettings uiSettings;
    private Action1<LatLng> mapClickAction;
    private Action1<String> addressTextAction;
    private LocationManager locationManager;
    /**
     * Applied once in onMapReady. applyTopPadding changes the padding directly and does not update
     * this field.
     */
    private int paddingTop;
    private FusedLocation fusedLocation;
    private GeoCoderTools geoCoder;
    private boolean trackingEnabled;
    private boolean enabled;
    /**
     * Written by the passive listener and by enableMyLocation. showTags reads it to draw connected
     * tags at the phone's position.
     */
    private Location lastLocation;
    /**
     * Counts fixes only while autoCenter is true. Only the fix that arrives while it is 0 centers
     * the map, and setAutoCenter does not reset it.
     */
    private long locationUpdateCount;
    /**
     * Set by a map tap or a successful search while saveHome is on. saveHomeLocation emits nothing
     * while this is null.
     */
    private LatLng homeLatLng;
    private String homeAddress;

    private Action0 mapReadyAction;
    private Action1<String> tagMarkerAction;
    private Action1<String> homeMarkerAction;
    private Action1<String> otherMarkerAction;
    private boolean mapClickEnabled = true;
    private boolean autoCenter;
    private boolean markerClickEnabled;
    private boolean myLocationEnabled = true;
    private Action1<LocationModel> locationSavedAction;
    private boolean saveHome;
    /**
     * Only markers added by showTags go here, so only those follow the fused location in
     * onLocationUpdate.
     */
    private List<Marker> markers;
    private LocationListener locationListener;
    /**
     * Guards against registering locationListener twice. stopLocationUpdates and a failed
     * registration clear it.
     */
    private boolean requestingUpdates;

    /**
     * Starts both location sources immediately. The passive listener registers only if fine
     * location permission is already granted. Otherwise the caller must call
     * requestLocationUpdates again once permission exists.
     */
    public MapHelper(AppCompatActivity activity, Action1<LatLng> mapClickAction, Action1<String> addressTextAction){
        this.paddingTop = 0;
        this.trackingEnabled = false;
        this.enabled = false;

        this.homeLatLng = null;
        this.homeAddress = null;

        this.autoCenter = false;
        this.markerClickEnabled = false;
        this.saveHome = false;

        Timber.d("constructor");
        this.activity = activity;
        this.mapClickAction = mapClickAction;
        this.addressTextAction = addressTextAction;
        this.locationUpdateCount = 0;
        // Built from the application context rather than the activity, so the shared instance does
        // not hold on to this screen.
        this.fusedLocation = FusedLocation.getInstance(activity.getApplicationContext());
        this.geoCoder = new GeoCoderTools(this.activity);
        this.requestingUpdates = false;
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Timber.v(this.toString() + " Latitude = " + location.getLatitude() + " Longitude = " + location.getLongitude());
                lastLocation = location;
                // Example: with autoCenter on, the first fix sees count 0 and centers the map; the
                // count becomes 1, and later fixes only refresh lastLocation.
                if(autoCenter){
                    if(locationUpdateCount < 1){
                        centerOnLocation(location);
                    }
                    ++locationUpdateCount;
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Timber.d("onStatusChanged :" + provider);
            }

            @Override
            public void onProviderEnabled(String provider) { }

            @Override
            public void onProviderDisabled(String provider) { }
        };
        requestLocationUpdates();
        // Fused fixes go only to onLocationUpdate, which moves connected-tag markers and leaves
        // lastLocation untouched.
        fusedLocation.connect(null, (location) -> onLocationUpdate(location));
    }

    public void setTrackingEnabled(boolean trackingEnabled){
        this.trackingEnabled = trackingEnabled;
    }

    @SuppressWarnings("unused")
    public final GoogleMap getMap() {
        return this.map;
    }

    /**
     * Needs onMapReady to have run, because map is used without a null check.
     */
    public void applyTopPadding(int padding){
        this.map.setPadding(0, padding, 0, 0);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        this.map.setPadding(0, this.paddingTop, 0, 0);

        // The controls and the button listener are installed only here, so setMyLocationEnabled
        // has effect only before the map is ready.
        if(this.myLocationEnabled){
            this.uiSettings = this.map.getUiSettings();

            this.uiSettings.setZoomControlsEnabled(true);
            this.uiSettings.setCompassEnabled(true);
            this.uiSettings.setMyLocationButtonEnabled(true);
            this.uiSettings.setMapToolbarEnabled(true);

            this.map.setOnMyLocationButtonClickListener(this);
        }

        if(this.mapClickEnabled){
            // Every marker this class adds is draggable. Dropping one reverse-geocodes the drop
            // point, which updates the address text and may emit the home location.
            this.map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {
                }

                @Override
                public void onMarkerDrag(Marker marker) {
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    reverseGeocode(marker.getPosition());
                }
            });
            this.map.setOnMapClickListener(latLng -> {
                Timber.d("setOnMapClickListener");

                // A tap stops the one-time auto-centering from counting further fixes.
                autoCenter = false;

                if (saveHome) {
                    homeLatLng = latLng;
                }
                Timber.v("mHomeLatLng = " + homeLatLng);

                // With saveHome on, the map is cleared and only the home marker is drawn at the
                // tap, with the camera panned there at the current zoom.
                if (saveHome) {
                    moveToLatLng(latLng, false);
                }
                reverseGeocode(latLng);
                if(mapClickAction != null && latLng != null){
                    // Observable.just(...).subscribe(action) calls the action at once, on this
                    // thread, with the single value.
                    Observable.just(latLng).subscribe(mapClickAction);
                }
            });
        }
        // Sets the default zoom first, so the centering in enableMyLocation moves to a zoomed-in
        // view.
        this.map.moveCamera(CameraUpdateFactory.zoomTo(15.0f));

        if(this.myLocationEnabled)
            enableMyLocation();

        if(this.mapReadyAction != null){
            // The empty Observable completes at once, which runs mapReadyAction a single time
            // after setup.
            Observable.empty().doOnCompleted(this.mapReadyAction).subscribe();
        }

        // Markers without a tag, such as the home marker, consume the click by returning true, so
        // the map shows no info window. Returning false after an action runs lets the map do its
        // default click handling. Returning true when no action is registered suppresses it.
        // History markers have zIndex 0 and go to otherMarkerAction.
        if(this.markerClickEnabled){
            this.map.setOnMarkerClickListener(marker -> {
                if(marker.getTag() != null){
                    // the marker's zIndex tells its kind: 2 for tags, 1 for saved locations
                    if(marker.getZIndex() == 2.0f){
                        if(tagMarkerAction != null){
                            // The cast holds because addMarker and addHistoryMarker only store
                            // String ids as tags.
                            Observable.just((String) marker.getTag()).subscribe(tagMarkerAction);
                        }
                        else return true;
                    }
                    else if(marker.getZIndex() == 1.0f) {
                        if (homeMarkerAction != null) {
                            Observable.just((String) marker.getTag()).subscribe(homeMarkerAction);
                        }
                        else return true;
                    }
                    else{
                        if(otherMarkerAction != null){
                            Observable.just((String) marker.getTag()).subscribe(otherMarkerAction);
                        }
                        else return true;
                    }
                    return false;
                }
                return true;
            });
        }
    }

    /**
     * Needs both fine and coarse permission. If either is missing it only logs, and the blue dot
     * and centering do not happen.
     */
    public void enableMyLocation() {
        Timber.d("enableMyLocation");

        if (ActivityCompat.checkSelfPermission(this.activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Timber.w("ACCESS_FINE_LOCATION is not granted");
        }
        else if (ActivityCompat.checkSelfPermission(this.activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Timber.w("ACCESS_COARSE_LOCATION is not granted");
        }
        else {
            if (this.map != null) {
                this.map.setMyLocationEnabled(true);
                // Replaces lastLocation with the fused last fix, which may be null;
                // centerOnLocation then does nothing.
                lastLocation = getCurrentLocation();
                zoomToCurrentLocation();
            }
        }
    }

    private void zoomToCurrentLocation() {
        Timber.d("zoomToCurrentLocation");
        centerOnLocation(lastLocation);
    }

    private Location getCurrentLocation() {
        Timber.d("getLastKnownLocation");
        return this.fusedLocation.getLastLocation();
    }

    private void onLocationUpdate(Location location) {
        Timber.v("doOnLocationUpdate " + location.getLatitude() + " - " + location.getLongitude());

        // Each marker's tag is the tag id that addMarker stored. If the service reports that id as
        // connected, the marker jumps to the phone's fused position.
        if(location != null && markers != null && !markers.isEmpty())
            for(Marker marker : markers){
                if(GoTrackerService.isConnected(marker.getTag().toString())){
                    marker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }
    }

    /**
     * Checks only fine location permission. The requestingUpdates flag makes repeated calls
     * harmless until updates are stopped.
     */
    public void requestLocationUpdates() {
        Timber.d("requestLocationUpdates");
        if(ActivityCompat.checkSelfPermission(this.activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            return;
        }

        if(!requestingUpdates){
            requestingUpdates = true;
            locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            Location loc = null;
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);

                if (l == null) {
                    continue;
                }
                if (loc == null || l.getAccuracy() < loc.getAccuracy()) {
                    loc = l;
                }
            }

            try{
                // The passive provider delivers only fixes requested by other components, limited
                // here to one per 1000 ms and to moves of at least 5 meters.
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 5, locationListener);
            }catch(Exception ex){
                // Clearing the flag after a failed registration lets a later call try again.
                requestingUpdates = false;
            }
        }
    }

    /**
     * Returns early only when both permissions are missing. requestingUpdates is cleared, so a
     * later requestLocationUpdates registers the listener again.
     */
    public void stopLocationUpdates(){
        if(ActivityCompat.checkSelfPermission(this.activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this.activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

            // The manager is assigned only after requestLocationUpdates passed its permission
            // check, so before that nothing is removed.
            if(locationManager != null && locationListener != null){
            locationManager.removeUpdates(locationListener);
            requestingUpdates = false;
        }
    }

    /**
     * Geocodes locationDescription and shows the warning dialog if that fails. With saveHome the
     * found place becomes home, with its address.
     */
    public void searchAddress(boolean zoom, String locationTitle, String locationDescription) {
        Timber.d("performSearch");
        this.geoCoder.geocode(locationDescription,
                (address) -> {
                    LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                    Timber.v("latLng = " + latLng);

                    // Map and camera change only in home-saving mode. The address text and
                    // mapClickAction fire for every successful search.
                    if(saveHome){
                        homeLatLng = latLng;
                        homeAddress = address.getAddressLine(0);
                        // moveToLatLng clears the map before drawing the home marker, so earlier
                        // markers disappear.
                        moveToLatLng(latLng, zoom);
                        saveHomeLocation();
                    }
                    // addressTextAction is subscribed without a null check here and in
                    // reverseGeocode, so the constructor argument must not be null.
                    Observable.just(address.getAddressLine(0)).subscribe(addressTextAction);
                    Timber.d("performSearch mSetTextAction1");
                    if (this.mapClickAction != null && latLng != null) {
                        Timber.d("performSearch mMapClickAction1");
                        Observable.just(latLng).subscribe(mapClickAction);
                    }
                },
                () -> { showPalaceWarning(); }
        );
    }

    /**
     * Does nothing before the map is ready. Otherwise it removes every drawn marker, including
     * home and history ones, and starts the fresh list that showTags fills.
     */
    public void clearMarkers(){
        if(this.map == null) return;
        this.map.clear();
        markers = new ArrayList<>();
    }

    /**
     * Adds to the map without clearing it. Tags without a stored location are skipped entirely.
     */
    public void showTags(List<TagModel> tagList) {
        if (map == null)
            return;

        LatLngBounds.Builder mapBuilder = new LatLngBounds.Builder();
        LocationModel location;

        for (TagModel tag : tagList) {
            location = tag.getLocation();
            if (location == null)
                continue;

            boolean connected = GoTrackerService.isConnected(tag.getId());
            LatLng pinCoords;
            // A connected tag is drawn at the phone's last position when one is known; otherwise
            // it sits at its stored location.
            if (connected && lastLocation != null){
                pinCoords = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }else{
                pinCoords = new LatLng(location.getLatitude(), location.getLongtitude());
            }

            // Example: a parking-only tag that is not connected is not drawn. A parking-only tag
            // that is connected, or any normal tag, is drawn with zIndex 2 and recorded in
            // markers.
            if (!tag.isParkingOnly() || (tag.isParkingOnly() && connected)){
                markers.add(addMarker(pinCoords, tag.getTagFunction().getColorRes(), tag.getSymbol(), connected, 2, tag.getId()));
            }
            mapBuilder.include(pinCoords);

        }

        if(lastLocation != null)
            mapBuilder.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
    }

    /**
     * Unlike showTags, this clears the map first and draws the tag at its stored location even
     * when connected; only the icon style reflects the connection. The marker is not added to
     * markers.
     */
    public void showTag(TagModel tag){
        if (map == null)
            return;
        this.map.clear();
        LatLngBounds.Builder mapBuilder = new LatLngBounds.Builder();
        LatLng latLng;

        LocationModel location = tag.getLocation();
        if(location == null)
            return;

        latLng = new LatLng(location.getLatitude(), location.getLongtitude());
        boolean connected = GoTrackerService.isConnected(tag.getId());
        addMarker(latLng, tag.getTagFunction().getColorRes(), tag.getSymbol(), connected, 2, tag.getId());
        mapBuilder.include(latLng);

        LatLngBounds bounds = mapBuilder.build();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels - 200;
        // Padding is 20% of screen width; for a 1080 px wide screen that is 216 px. The view
        // height is the screen height minus 200 px.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (width * 0.2));
        map.moveCamera(cu);
        // Bounds around one point zoom to the map's maximum, so the zoom is capped at 15.
        if(map.getCameraPosition().zoom > 15){
            map.moveCamera(CameraUpdateFactory.zoomTo(15.0f));
        }


    }

    public void showLocations(List<LocationModel> locationList) {
        if (map == null)
            return;

        // A null or empty list leaves the map unchanged. The map is not cleared, so locations add
        // to whatever is already drawn.
        if(locationList == null || locationList.isEmpty())
            return;

        LatLngBounds.Builder mapBuilder = new LatLngBounds.Builder();

        for (LocationModel location : locationList) {
            // A null entry ends the method, so entries after it are not drawn.
            if (location == null)
                return;

            LatLng pinCoords = new LatLng(location.getLatitude(), location.getLongtitude());
            // Saved locations always use the full-color icon with the home symbol and zIndex 1, so
            // clicks reach homeMarkerAction with the location id.
            addMarker(pinCoords, location.getColor().getColorRes(), activity.getString(R.string.home_symbol), true, 1, String.valueOf(location.getId()));
            mapBuilder.include(pinCoords);
        }

        try{
            mapBuilder.build();
        }catch (Exception ex){
            Timber.w("putLocationsOnMap has been failed");
        }
    }

    /**
     * Clears the map before the null check, so a null location leaves an empty map.
     */
    public void showLocation(LocationModel location){
        if (map == null)
            return;

        this.map.clear();

            LatLngBounds.Builder mapBuilder = new LatLngBounds.Builder();

            if (location == null)
                return;

            LatLng pinCoords = new LatLng(location.getLatitude(), location.getLongtitude());
            addMarker(pinCoords, location.getColor().getColorRes(), "", true, 1, String.valueOf(location.getId()));
            mapBuilder.include(pinCoords);

            {
                LatLngBounds bounds = mapBuilder.build();
                int width = activity.getResources().getDisplayMetrics().widthPixels;
                int height = activity.getResources().getDisplayMetrics().heightPixels - 200;
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (width * 0.2));
                // Pans by animation at the current zoom, without the bounds-based camera used in
                // showTag.
                moveCamera(pinCoords, false);
            }
    }

    public void showHistoryEvents(List<HistoryEventModel> historyEventList, List<TagModel> tagList) {
        if (map == null)
            return;

        // Needs both lists non-empty. Like showTags, it adds to the map without clearing it.
        if(historyEventList == null || historyEventList.isEmpty()
                || tagList == null || tagList.isEmpty())
            return;

        LatLngBounds.Builder mapBuilder = new LatLngBounds.Builder();

        for (TagModel tag : tagList) {
            for(HistoryEventModel history : historyEventList){
                // Events match tags by comparing the tag id with the event's MAC value. Each match
                // draws a flag at zIndex 0, tagged with the event id, and the work grows with tags
                // times events.
                if(tag.getId().equals(history.getMac())){
                    LatLng pinCoords = new LatLng(history.getLatitude(), history.getLongitude());
                    boolean hasNotes = history.getNotes() != null && !history.getNotes().isEmpty();
                    addHistoryMarker(pinCoords, tag.getTagFunction().getColorRes(), tag.getSymbol(), 0,  String.valueOf(history.getId()), hasNotes);
                    mapBuilder.include(pinCoords);
                }
            }
        }

        try{
            mapBuilder.build();
        }catch (Exception ex){
            Timber.w("putPinEventsOnMap has been failed");
        }
    }

    /**
     * Connected tags get the full icon; others get the masked icon. The anchor fractions put the
     * point just left of center and near the bottom of the bitmap, so that spot sits on the
     * coordinate.
     */
    private Marker addMarker(LatLng latLong, int colorRes, String title, boolean connected, float zIndex, String id){
        Bitmap icon = null;
        if(connected)
            icon = IconMaker.createTagIcon(activity, colorRes, title);
        else
            icon = IconMaker.createMaskedTagIcon(activity, colorRes, title);

        MarkerOptions markerOptions = new MarkerOptions().position(latLong)
                .anchor(.457f,.915f)
                .icon(BitmapDescriptorFactory.fromBitmap(icon))
                .zIndex(zIndex);
        Marker marker = this.map.addMarker(markerOptions);
        marker.setDraggable(true);
        // The id stored here is what the click listener passes to the actions and what
        // onLocationUpdate checks against the service.
        marker.setTag(id);
        return marker;
    }

    /**
     * Draws a flag icon, which IconMaker builds differently when hasNotes is true. The marker is
     * not returned or tracked.
     */
    private void addHistoryMarker(LatLng latLong, int colorRes, String title, float zIndex, String id, boolean hasNotes){
        Bitmap icon = IconMaker.createFlagIcon(activity, colorRes, title, hasNotes);

        MarkerOptions markerOptions = new MarkerOptions().position(latLong)
                .anchor(.457f,.915f)
                .icon(BitmapDescriptorFactory.fromBitmap(icon))
                .zIndex(zIndex);
        Marker marker = this.map.addMarker(markerOptions);
        marker.setDraggable(true);
        marker.setTag(id);
    }

    /**
     * Clears the map first, so the beige home marker is the only one left. It has no tag, so
     * clicks on it are consumed.
     */
    private void showHomeMarker(LatLng homeLatLng) {
        if (map ==null)
            return;

        int colorRes = R.color.beige;
        String title = this.activity.getString(R.string.home_symbol);
        Bitmap icon = IconMaker.createTagIcon(activity, colorRes, title);
        MarkerOptions markerOptions = new MarkerOptions().position(homeLatLng)
                        .anchor(.457f,.915f)
                        .icon(BitmapDescriptorFactory.fromBitmap(icon));
        this.map.clear();
        this.map.addMarker(markerOptions).setDraggable(true);
    }

    private void moveToLatLng(LatLng latLng, boolean zoom){
        showHomeMarker(latLng);
        moveCamera(latLng, zoom);
    }

    private void reverseGeocode(LatLng latLng) {
        this.geoCoder.reverseGeocode(latLng,
                address -> {
                    // On success the first address line becomes both the visible text and
                    // homeAddress. saveHomeLocation then emits only if a home position is already
                    // set.
                    Observable.just(address.getAddressLine(0)).subscribe(addressTextAction);
                    homeAddress = address.getAddressLine(0);

                    saveHomeLocation();
                },
                () -> {
                    // On failure the raw coordinates are shown instead, for example "52.1, 21.0",
                    // and the warning dialog opens.
                    Observable.just(latLng.latitude + ", " + latLng.longitude).subscribe(addressTextAction);
                    showPalaceWarning();
                });
    }

    /**
     * With zoom, it jumps to the point and then animates to zoom 15. Without zoom, it animates a
     * pan at the current zoom. It has no null check, so the map must be ready.
     */
    private void moveCamera(LatLng latLng, boolean zoom) {
        if (zoom) {
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            map.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
        } else {
            map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * A successful reverse geocode stores the locality and the location in static application
     * fields; a failure is ignored. The camera moves either way.
     */
    private void centerOnLocation(Location location) {
        if(location == null) return;
        LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
        this.geoCoder.reverseGeocode(target,
                address -> {
                    GoTrackerApplication.defaultCity = address.getLocality();
                    GoTrackerApplication.dummyLocation = location;
                },
                () -> {
                });
        moveCamera(target, true);
    }

    private void showPalaceWarning() {
        // The positive button has a null listener, so pressing it only dismisses the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
        dialog.setTitle(R.string.map_palace_warning_title);
        dialog.setMessage(R.string.map_palace_warning_message);
        dialog.setPositiveButton(R.string.map_palace_warning_positive_button_name, null);
        dialog.show();
    }

    /**
     * Builds a LocationModel with id 0, the home name string, the current date and the red color
     * from homeLatLng and homeAddress. It is delivered only when locationSavedAction is set.
     */
    private void saveHomeLocation() {
        Timber.d("saveLocation");
        if(homeLatLng == null)
            return;
        LocationModel location = new LocationModel(0, homeLatLng.longitude, homeLatLng.latitude, homeAddress, this.activity.getString(R.string.map_home_name), new Date(), LocationColor.RED.toString());
        if(this.locationSavedAction != null)
            Observable.just(location).subscribe(this.locationSavedAction);
    }

    /**
     * This setter and those for marker clicks, the map-ready action and my-location are read only
     * in onMapReady, so they must be called before the map is delivered.
     */
    public void setMapClickEnabled(boolean mapClickEnabled) {
        this.mapClickEnabled = mapClickEnabled;
    }

    public void setMarkerClickEnabled(boolean markerClickEnabled){
        this.markerClickEnabled = markerClickEnabled;
    }

    public void setMapReadyAction(Action0 mapReadyAction) {
        this.mapReadyAction = mapReadyAction;
    }

    /**
     * The marker actions are read when a click happens, so they can be set or replaced at any
     * time.
     */
    public void setTagMarkerAction(Action1<String> tagMarkerAction) {
        this.tagMarkerAction = tagMarkerAction;
    }

    public void setHomeMarkerAction(Action1<String> homeMarkerAction) {
        this.homeMarkerAction = homeMarkerAction;
    }

    public void setOtherMarkerAction(Action1<String> otherMarkerAction) {
        this.otherMarkerAction = otherMarkerAction;
    }

    public void setMyLocationEnabled(boolean myLocationEnabled) {
        this.myLocationEnabled = myLocationEnabled;
    }

    public void setLocationSavedAction(Action1<LocationModel> locationSavedAction){
        this.locationSavedAction = locationSavedAction;
    }

    /**
     * Read on every map tap and search result, so switching it on affects the next tap or search.
     */
    public void setSaveHome(boolean saveHome) {
        this.saveHome = saveHome;
    }

    /**
     * Read on each passive fix. Turning it on after the first counted fix does not center again,
     * because the count is not reset.
     */
    public void setAutoCenter(boolean autoCenter) {
        this.autoCenter = autoCenter;
    }
}

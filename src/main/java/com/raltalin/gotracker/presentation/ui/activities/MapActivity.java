/*
 * Lets the user pick a home location on a Google map; Continue stores it, marks the tutorial
 * finished in the splash record and opens TagsSetupActivity. onStart opens a Realm instance, hands
 * it to the location interactor and builds a MapHelper. The helper's callbacks hide the hint when
 * it reports a LatLng, copy a query string into the search field, and pass a chosen location to
 * saveHomeLocation. onStop stops location updates and closes the Realm, so both exist only between
 * onStart and onStop. Location permissions and GPS are checked again each time fragments resume.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.SupportMapFragment;
import com.raltalin.gotracker.GoTrackerApplication;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.interactors.LocationInteractor;
import com.raltalin.gotracker.domain.interactors.impl.LocationInteractorImpl;
import com.raltalin.gotracker.domain.model.LocationModel;
import com.raltalin.gotracker.domain.model.SplashModel;
import com.raltalin.gotracker.presentation.ui.tools.map.MapHelper;
import com.raltalin.gotracker.presentation.ui.utils.PermissionUtils;
import com.raltalin.gotracker.presentation.ui.utils.Util;
import com.raltalin.gotracker.storage.SplashRepositoryImpl;

import io.realm.Realm;

import timber.log.Timber;

public class MapActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = MapActivity.class.getSimpleName();

    @BindView(R.id.map_search)
    protected EditText mSearch;

    @BindView(R.id.map_hint)
    protected TextView mHintText;

    @BindView(R.id.map_button_continue)
    protected TextView mContinueButton;

    @BindView(R.id.map_hint_container)
    protected CardView mHintContainer;

    @BindView(R.id.map_toolbar_title)
    protected TextView mTitle;

    @BindView(R.id.map_search_container)
    protected RelativeLayout mSearchRelativeLayout;

    @OnClick(R.id.map_back_button)
    protected void backPressed() {
        super.onBackPressed();
    }

    @OnClick(R.id.map_button_continue)
    protected void continuePressed() {
        // homeLocation is set only through the helper's location-saved callback, so pressing
        // Continue before the helper has reported a location does nothing.
        if (homeLocation == null) return;
        // The insert goes through the Realm instance attached in onStart, so it relies on the
        // activity being started.
        locationInteractor.insertAsNew(homeLocation);
        // With home set the tutorial is done: from the next launch the splash opens MainActivity.
        SplashRepositoryImpl splashRepository = new SplashRepositoryImpl(this);
        // The current number is carried over from the stored splash record; only the second value
        // is set to 1.
        splashRepository.saveSplash(new SplashModel(splashRepository.getSplash().getCurrentNumber(), 1));
        // finish() is not called, so this activity stays on the back stack beneath
        // TagsSetupActivity.
        startActivity(new Intent(this, TagsSetupActivity.class));
    }

    /**
     * A new helper is built on every onStart, so any state set on it (save-home, auto-center,
     * callbacks) is applied again each time.
     */
    private MapHelper mapHelper;
    // Realm instance.
    private Realm realm;
    // Tracker
    private Tracker tracker;
    /**
     * Created once in onCreate; its Realm is replaced on each onStart because the previous one is
     * closed in onStop.
     */
    private LocationInteractor locationInteractor;
    // Location model
    private LocationModel homeLocation;
    // Last know search bar height value.
    private int searchBarHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = ((GoTrackerApplication) getApplication()).getTracker();
        setContentView(R.layout.activity_map);
        Util.hideSystemUi(this);
        // Binding must come after setContentView because the views are looked up in the inflated
        // layout; configCustomFonts uses those bound views, so it runs after binding.
        ButterKnife.bind(this);
        locationInteractor = new LocationInteractorImpl();
        configCustomFonts();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Realm opened here is closed in onStop, so the interactor must receive this new
        // instance before any insert.
        realm = Realm.getDefaultInstance();
        locationInteractor.setRealm(realm);
        mapHelper = new MapHelper(this, (latLng) -> mHintText.setVisibility(View.INVISIBLE),
                (query) -> mSearch.setText(query));
        mapHelper.setSaveHome(true);
        mapHelper.setAutoCenter(true);
        mapHelper.setLocationSavedAction((location) -> saveHomeLocation(location));
        // Only the keyboard's search action starts an address lookup. Both branches return false,
        // so the editor action is not consumed and the default handling still runs.
        mSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mapHelper.searchAddress(true, null, mSearch.getText().toString());
                return false;
            }
            return false;
        });
        // Runs after the helper is built because addMapFragment passes the helper as the map-ready
        // callback.
        setupMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent on every resume, not just the first, so returning to this screen
        // counts again.
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Updates are stopped before the Realm is closed, since the helper belongs to this
        // start/stop cycle.
        mapHelper.stopLocationUpdates();
        realm.close();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // onResumeFragments runs on every resume, so permissions and GPS are checked again after
        // returning from a permission dialog or the location settings.
        checkLocationPermissions();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The height is read on focus change because the layout has been measured by then; read
        // earlier, getHeight would still be 0.
        updateSearchBarHeight();
    }

    private void saveHomeLocation(LocationModel location) {
        Timber.d("saveHomeLocation");
        this.homeLocation = location;
    }

    /**
     * Fine location is checked first; coarse is checked only once fine is granted. Request codes 1
     * and 2 are the ones matched in onRequestPermissionsResult. Location updates start only when
     * both permissions are granted and the GPS provider is enabled; otherwise, with both granted,
     * Util.checkLocationServices is called.
     */
    private void checkLocationPermissions() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Timber.w("ACCESS_FINE_LOCATION is not granted");
            PermissionUtils.requestPermission(this, 1, android.Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Timber.w("ACCESS_COARSE_LOCATION is not granted");
            PermissionUtils.requestPermission(this, 2, android.Manifest.permission.ACCESS_COARSE_LOCATION, true);
        } else {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // The helper is created in onStart, so this guard covers a call made before any
                // start has happened.
                if (mapHelper != null) {
                    mapHelper.requestLocationUpdates();
                }
            } else {
                Util.checkLocationServices(this);
            }
        }

    }

    /**
     * Updates the searchBarHeight with the current height of the top search bar layout.
     */
    private void updateSearchBarHeight() {
        searchBarHeight = mSearchRelativeLayout.getHeight();
        // Padding is applied only once the map is ready; before that the height is just stored in
        // searchBarHeight.
        if (mapHelper.getMap() != null) {
            mapHelper.applyTopPadding(searchBarHeight);
        }
    }

    private void setupMap() {
        if (isGoogleMapsInstalled()) {
            // The map fragment is asked for its map only while the helper has none, so a map the
            // helper already holds is not requested again.
            if (mapHelper.getMap() == null) {
                addMapFragment();
            }
        } else {
            showInstallMapsDialog();
        }
    }

    private boolean isGoogleMapsInstalled() {
        try {
            this.getPackageManager()
                    .getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void addMapFragment() {
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The fragment with id R.id.map must exist in activity_map, or the cast result is null;
        // the map is delivered to the helper asynchronously.
        fragment.getMapAsync(mapHelper);
    }

    private void showInstallMapsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.warning_install_maps);
        // The dialog cannot be closed with back or an outside touch, and no buttons are set on it
        // here.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 1 is the fine-location request. A grant enables the my-location layer and starts
        // updates; a refusal calls setTrackingEnabled(true) on the helper.
        if (requestCode == 1) {
            if (PermissionUtils.isPermissionGranted(permissions, grantResults, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                mapHelper.enableMyLocation();
                mapHelper.requestLocationUpdates();
            } else {
                mapHelper.setTrackingEnabled(true);
            }
        } else if (requestCode == 2) {
            // Code 2 is the coarse-location request; a refusal here leaves the helper unchanged.
            if (PermissionUtils.isPermissionGranted(permissions, grantResults, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Enable the my location layer if the permission has been granted.
                mapHelper.enableMyLocation();
                mapHelper.requestLocationUpdates();
            }
        }
    }

    private void configCustomFonts() {
        // Each call loads a new Typeface from assets; Medium is used for the hint, Continue button
        // and title, and Regular for the search field.
        mHintText.setTypeface(Typeface.createFromAsset(getAssets(), "DINPro-Medium.otf"));
        mSearch.setTypeface(Typeface.createFromAsset(getAssets(), "DINPro-Regular.otf"));
        mContinueButton.setTypeface(Typeface.createFromAsset(getAssets(), "DINPro-Medium.otf"));
        mTitle.setTypeface(Typeface.createFromAsset(getAssets(), "DINPro-Medium.otf"));
    }
}

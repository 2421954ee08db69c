package com.raltalin.gotracker.presentation.ui.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.raltalin.gotracker.R;
import com.raltalin.gotracker.presentation.ui.fragments.LocationFragment;
import com.raltalin.gotracker.presentation.ui.tools.map.MapHelper;
import com.raltalin.gotracker.presentation.ui.utils.PermissionUtils;

import timber.log.Timber;

/**
 * Hosts LocationFragment and checks location permissions each time its fragments resume.
 */
public class LocationActivity extends SingleFragmentActivity {

    private static final String logTag = "LocationActivity";

    /**
     * Stored in createFragment so the permission callback can reach the fragment's MapHelper.
     * After recreation the callback takes the restored fragment from the container.
     */
    private LocationFragment locationFragment;

    @Override
    protected Fragment createFragment() {
        this.locationFragment = LocationFragment.newInstance();
        return locationFragment;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Timber.d("onResumeFragments");

        // Runs on every resume, so a denied permission is requested again when the user returns.
        // Fine location is asked for first. Coarse is asked for only when fine is granted and
        // coarse is not, so there is at most one request per resume.
        checkLocationPermissions();
    }

    /**
     * Check necessary location permissions.
     */
    private void checkLocationPermissions() {
        // Check for location permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Timber.w("ACCESS_FINE_LOCATION is not granted");

            // Request permissions
            PermissionUtils.requestPermission(this,
                    1,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Timber.w("ACCESS_COARSE_LOCATION is not granted");

            // Request permissions
            PermissionUtils.requestPermission(this,
                    2,
                    Manifest.permission.ACCESS_COARSE_LOCATION, true);
        }
    }

    /**
     * Callback received when a permission request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Timber.d("onRequestPermissionsResult");

        // The fragment is taken from the container, as after recreation createFragment is not
        // called. Without one, the result is dropped.
        locationFragment = (LocationFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (locationFragment != null) {
            MapHelper helper = locationFragment.getMapHelper();

            // Codes 1 and 2 must match those passed in checkLocationPermissions. Denying fine
            // flips tracking to true. Denying coarse changes nothing.
            if (requestCode == 1) {
                // Request for fine location permission.
                if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    helper.setTrackingEnabled(false);
                    // Enable the my location layer if the permission has been granted.
                    helper.enableMyLocation();
                } else {
                    helper.setTrackingEnabled(true);
                }

            } else if (requestCode == 2) {
                // Request for coarse location permission.
                if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    helper.setTrackingEnabled(false);
                    // Enable the my location layer if the permission has been granted.
                    helper.enableMyLocation();
                }
            }
        }
    }

    @Override
    protected String getScreenName() {
        return LocationActivity.class.getSimpleName();
    }
}

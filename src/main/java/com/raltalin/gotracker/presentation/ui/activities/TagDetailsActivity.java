/*
 * Hosts TagDetailsFragment and asks for location permissions each time fragments resume, fine
 * first and then coarse. Results go to the fragment's MapHelper. A grant turns tracking off and
 * enables the my-location layer; a fine-location refusal turns tracking on. The result method does
 * not call super, so the base class's forwarding to the fragment does not run here.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.raltalin.gotracker.R;
import com.raltalin.gotracker.presentation.ui.fragments.TagDetailsFragment;
import com.raltalin.gotracker.presentation.ui.tools.map.MapHelper;
import com.raltalin.gotracker.presentation.ui.utils.PermissionUtils;

import timber.log.Timber;

public class TagDetailsActivity extends SingleFragmentActivity {

    private static final String TAG = TagDetailsActivity.class.getSimpleName();

    /**
     * Set in createFragment and set again from the container when a permission result arrives.
     */
    private TagDetailsFragment fragment;

    @Override
    protected Fragment createFragment() {
        fragment = TagDetailsFragment.newInstance();
        return fragment;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Timber.d("onResumeFragments");
        // Runs on every resume, so the check repeats whenever the activity returns to the
        // foreground.
        requestLocationPermissions();
    }

    private void requestLocationPermissions() {
        // Coarse location is checked only once fine is granted; codes 1 and 2 are matched in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Timber.w("ACCESS_FINE_LOCATION is not granted");
            PermissionUtils.requestPermission(this, 1, android.Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Timber.w("ACCESS_COARSE_LOCATION is not granted");
            PermissionUtils.requestPermission(this, 2, android.Manifest.permission.ACCESS_COARSE_LOCATION, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Timber.d("onRequestPermissionsResult");
        // The fragment is taken from the container, as after recreation createFragment is not
        // called. Without one, the result is dropped.
        fragment = (TagDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            MapHelper helper = fragment.getMapHelper();
            // Code 1 is the fine-location request; its refusal is the only case that turns
            // tracking on.
            if (requestCode == 1) {
                if (PermissionUtils.isPermissionGranted(permissions, grantResults, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    helper.setTrackingEnabled(false);
                    helper.enableMyLocation();
                } else {
                    helper.setTrackingEnabled(true);
                }
            } else if (requestCode == 2) {
                // A coarse-location refusal leaves the helper as it is.
                if (PermissionUtils.isPermissionGranted(permissions, grantResults, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    helper.setTrackingEnabled(false);
                    helper.enableMyLocation();
                }
            }
        }
    }

    @Override
    protected String getScreenName() {
        return TagDetailsActivity.class.getSimpleName();
    }
}

/*
 * Base for activities that show one fragment in R.id.fragment_container; subclasses supply the
 * fragment and the analytics screen name. onCreate adds a new fragment only when the container is
 * empty, so a fragment restored after recreation is reused. Each resume sends a screen view.
 * Activity and permission results whose request codes fit in the low 16 bits are also passed to
 * the hosted fragment.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.raltalin.gotracker.GoTrackerApplication;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.presentation.ui.utils.Util;

public abstract class SingleFragmentActivity extends AppCompatActivity {

    // Tracker
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = ((GoTrackerApplication) getApplication()).getTracker();
        setContentView(R.layout.activity_fragment);
        Util.hideSystemUi(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // After recreation the FragmentManager has already restored the fragment; adding another
        // here would stack two in the container.
        if (fragment == null) {
            fragment = createFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getScreenName is called on every resume, so a subclass must be able to answer it from
        // onResume onward.
        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Requests that the hosted fragment makes through this activity (the Bluetooth, location
     * services and permission requests in ui/utils) are answered here; the answer is handed on to
     * the fragment. Requests made by the fragment itself carry its index above the low 16 bits and
     * reach it through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // For example, code 1 shifted right by 16 gives 0 and is forwarded, while 65537 (index 1
        // above the low bits, request 1) gives 1 and is left to super.
        if (fragment != null && (requestCode >> 16) == 0)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // super routes results of requests the fragment made itself; the shift check below then
        // forwards only activity-level codes, so the fragment never gets one result twice.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && (requestCode >> 16) == 0)
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called only when the container is empty, so it is not called after recreation.
     */
    protected abstract Fragment createFragment();

    protected abstract String getScreenName();
}

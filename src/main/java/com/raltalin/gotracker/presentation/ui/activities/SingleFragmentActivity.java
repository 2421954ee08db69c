package com.raltalin.gotracker.presentation.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.raltalin.gotracker.GoTrackerApplication;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.presentation.ui.utils.Util;

/**
 * Base for screens that show one fragment in R.id.fragment_container and pass a screen name to the
 * analytics tracker on every resume.
 */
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
        // After recreation, the fragment manager restores the fragment. createFragment runs only
        // when the container is empty, so fields a subclass sets there can stay null.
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
        // getScreenName is called on every resume, not just once.
        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected abstract Fragment createFragment();

    protected abstract String getScreenName();
}

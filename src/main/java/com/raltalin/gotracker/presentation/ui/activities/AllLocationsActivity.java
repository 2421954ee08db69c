/*
 * Screen that hosts an AllLocationsFragment: createFragment returns a new instance each call, and
 * getScreenName reports the simple class name, "AllLocationsActivity".
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.support.v4.app.Fragment;

import com.raltalin.gotracker.presentation.ui.fragments.AllLocationsFragment;

public class AllLocationsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return AllLocationsFragment.newInstance();
    }

    @Override
    protected String getScreenName() {
        return AllLocationsActivity.class.getSimpleName();
    }
}

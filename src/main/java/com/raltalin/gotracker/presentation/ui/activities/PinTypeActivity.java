/*
 * Hosts PinTypeFragment through SingleFragmentActivity, which adds it on first creation and
 * reports screen views under this class's simple name.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.support.v4.app.Fragment;

import com.raltalin.gotracker.presentation.ui.fragments.PinTypeFragment;

public class PinTypeActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return PinTypeFragment.newInstance();
    }

    @Override
    protected String getScreenName() {
        return PinTypeActivity.class.getSimpleName();
    }

}

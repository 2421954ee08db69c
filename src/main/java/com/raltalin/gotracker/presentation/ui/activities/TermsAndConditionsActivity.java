/*
 * Hosts TermsAndConditionsFragment through SingleFragmentActivity, which adds it once and sends a
 * screen view on each resume under this class's name.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.support.v4.app.Fragment;

import com.raltalin.gotracker.presentation.ui.fragments.TermsAndConditionsFragment;

public class TermsAndConditionsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return TermsAndConditionsFragment.newInstance();
    }

    @Override
    protected String getScreenName() {
        return TermsAndConditionsActivity.class.getSimpleName();
    }

}

/*
 * Screen that hosts an AboutFragment: createFragment returns a new instance and getScreenName
 * reports the class's simple name, "AboutActivity".
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.support.v4.app.Fragment;

import com.raltalin.gotracker.presentation.ui.fragments.AboutFragment;

public class AboutActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return AboutFragment.newInstance();
    }

    @Override
    protected String getScreenName() {
        return AboutActivity.class.getSimpleName();
    }
}

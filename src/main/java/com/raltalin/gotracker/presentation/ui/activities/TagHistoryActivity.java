/*
 * Hosts TagHistoryFragment through SingleFragmentActivity, which adds it on first creation and
 * reports screen views under this class's name.
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.support.v4.app.Fragment;

import com.raltalin.gotracker.presentation.ui.fragments.TagHistoryFragment;

public class TagHistoryActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return TagHistoryFragment.newInstance();
    }

    @Override
    protected String getScreenName() {
        return TagHistoryActivity.class.getSimpleName();
    }

}

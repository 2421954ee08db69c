/*
 * Screen that hosts an AlarmSoundsFragment: createFragment returns a new instance each call, and
 * getScreenName reports the simple class name, "AlarmSoundsActivity".
 */
package com.raltalin.gotracker.presentation.ui.activities;

import android.support.v4.app.Fragment;

import com.raltalin.gotracker.presentation.ui.fragments.AlarmSoundsFragment;

public class AlarmSoundsActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return AlarmSoundsFragment.newInstance();
    }

    @Override
    protected String getScreenName() {
        return AlarmSoundsActivity.class.getSimpleName();
    }
}

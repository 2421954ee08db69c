package com.raltalin.gotracker.presentation.ui.fragments;

import android.support.v4.app.Fragment;

public class TagSetupFragment extends Fragment {

    public static TagSetupFragment newInstance() {
        return new TagSetupFragment();
    }
}

package com.raltalin.gotracker.presentation.ui.fragments;

import android.support.v4.app.Fragment;

public class TagDetailsFragment extends Fragment {

    public static TagDetailsFragment newInstance() {
        return new TagDetailsFragment();
    }
    public com.raltalin.gotracker.presentation.ui.tools.map.MapHelper getMapHelper() {
        return null;
    }
}

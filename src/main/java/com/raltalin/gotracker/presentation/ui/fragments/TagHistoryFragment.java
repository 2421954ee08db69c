package com.raltalin.gotracker.presentation.ui.fragments;

import android.support.v4.app.Fragment;

public class TagHistoryFragment extends Fragment {

    public static TagHistoryFragment newInstance() {
        return new TagHistoryFragment();
    }
}

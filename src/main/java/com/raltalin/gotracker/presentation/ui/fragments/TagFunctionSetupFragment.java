package com.raltalin.gotracker.presentation.ui.fragments;

import android.support.v4.app.Fragment;

public class TagFunctionSetupFragment extends Fragment {

    public static TagFunctionSetupFragment newInstance() {
        return new TagFunctionSetupFragment();
    }
}

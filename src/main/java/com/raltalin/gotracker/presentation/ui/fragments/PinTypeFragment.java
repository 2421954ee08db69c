package com.raltalin.gotracker.presentation.ui.fragments;

import android.support.v4.app.Fragment;

public class PinTypeFragment extends Fragment {

    public static PinTypeFragment newInstance() {
        return new PinTypeFragment();
    }
}

/*
 * Reads the location type from the hosting activity's intent in onCreate and sets a cancelled
 * result carrying it up front, so any exit counts as no choice. onCreateView binds the title and
 * the two choice rows and labels the rows from PinType. Tapping a row replaces the result with
 * RESULT_OK plus the chosen pin type's string, then finishes the activity. locationType is the
 * only state and resultData reads it, so onCreate must run before either result is built.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.model.PinType;

/**
 * Picks how a pressed tag is pinned on the map, for the location type CustomSettingsFragment
 * passed in. Both answers carry that location type back; only a choice carries a pin type.
 */
public class PinTypeFragment extends Fragment {

    private static final String TAG = "PinTypeFragment";

    @BindView(R.id.pin_type_title)
    protected TextView mTitle;
    @BindView(R.id.pin_type_every_pin)
    protected TextView mEveryPin;
    @BindView(R.id.pin_type_last_pin)
    protected TextView mLastPin;

    /**
     * Null if the intent lacks the extra, in which case null is passed back in both results.
     */
    private String locationType;

    public static PinTypeFragment newInstance() {
        return new PinTypeFragment();
    }

    @OnClick(R.id.pin_type_back_button)
    protected void backPressed() {
        // Leaves with the cancelled result set in onCreate still in place.
        getActivity().onBackPressed();
    }

    @OnClick(R.id.pin_type_every_pin)
    protected void onEveryPinClicked() {
        choose(PinType.EVERY_PIN);
    }

    @OnClick(R.id.pin_type_last_pin)
    protected void onLastPinClicked() {
        choose(PinType.LAST_PIN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationType = getActivity().getIntent().getStringExtra("com.raltalin.gotracker.TAG_LOCATION_TYPE");
        // Leaving without a choice, by either back, answers RESULT_CANCELED with the location type.
        getActivity().setResult(Activity.RESULT_CANCELED, resultData());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin_type, container, false);
        ButterKnife.bind(this, view);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
        mTitle.setTypeface(typeface);
        mEveryPin.setTypeface(typeface);
        mLastPin.setTypeface(typeface);
        // The labels come from the enum, so each row's text matches the constant it sends.
        mEveryPin.setText(PinType.EVERY_PIN.getLabelRes());
        mLastPin.setText(PinType.LAST_PIN.getLabelRes());
        return view;
    }

    private void choose(PinType pinType) {
        Intent data = resultData();
        // Stores pinType.toString(), which is the constant's name unless the enum overrides
        // toString.
        data.putExtra("com.raltalin.gotracker.TAG_PIN_TYPE", pinType.toString());
        // Overwrites the cancelled result from onCreate; finish delivers whichever result was set
        // last.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    private Intent resultData() {
        Intent data = new Intent();
        data.putExtra("com.raltalin.gotracker.TAG_LOCATION_TYPE", locationType);
        return data;
    }
}

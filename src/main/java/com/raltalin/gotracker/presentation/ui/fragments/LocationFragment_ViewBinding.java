/*
 * Connects LocationFragment's annotated fields and click methods to the views of an inflated
 * layout. The constructor looks up each required view by id, casts it into the matching fragment
 * field, and, for clickable views, installs a debouncing click listener that forwards to the
 * fragment's handler. The raw views that received listeners are kept so unbind can detach those
 * listeners later. unbind clears the fragment's view fields and all listeners, and can succeed
 * only once per binding.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.ShadowLayout;
import com.raltalin.gotracker.R;

public class LocationFragment_ViewBinding implements Unbinder
{
    /**
     * Set to null by unbind, and that null is how unbind detects a second call.
     */
    private LocationFragment target;

    /**
     * This and the fields below keep each view that received a click listener, so unbind can
     * remove the listener even after the fragment fields are cleared.
     */
    private View saveButtonView;

    private View blueColorView;

    private View redColorView;

    private View greenColorView;

    private View yellowColorView;

    private View lightGreenColorView;

    private View beigeColorView;

    /**
     * The back button is kept only for its listener, because the fragment has no field for it.
     */
    private View backButtonView;

    /**
     * Each required lookup fails with an error if the id is missing from source. The description
     * string names the field or method so the error points at the binding that broke.
     */
    public LocationFragment_ViewBinding(final LocationFragment target, View source)
    {
        this.target = target;

        View view;
        target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.location_toolbar_title, "field 'mToolbarTitle'", TextView.class);
        target.mNameTitle = Utils.findRequiredViewAsType(source, R.id.location_name_title, "field 'mNameTitle'", TextView.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.location_name_et, "field 'mName'", TextView.class);
        target.mColorTitle = Utils.findRequiredViewAsType(source, R.id.location_color_title, "field 'mColorTitle'", TextView.class);
        // The save button is both a field and a click target, so it is fetched as a plain View,
        // cast into the field separately, and the raw view is kept for unbind.
        view = Utils.findRequiredView(source, R.id.location_save_button, "field 'mSaveButton' and method 'onSaveButtonPressed'");
        target.mSaveButton = Utils.castView(view, R.id.location_save_button, "field 'mSaveButton'", TextView.class);
        saveButtonView = view;
        // DebouncingOnClickListener forwards to doClick and ignores clicks that arrive before it
        // re-enables itself, so a quick double tap does not run saveLocation twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onSaveButtonPressed();
            }
        });
        target.mGeocoderTextView = Utils.findRequiredViewAsType(source, R.id.location_geocoder_tv, "field 'mGeocoderTextView'", TextView.class);
        target.mSaveButtonShadow = Utils.findRequiredViewAsType(source, R.id.location_button_save_shadow, "field 'mSaveButtonShadow'", ShadowLayout.class);
        view = Utils.findRequiredView(source, R.id.location_color_blue, "field 'mColorBlue' and method 'onBlueButtonPress'");
        target.mColorBlue = Utils.castView(view, R.id.location_color_blue, "field 'mColorBlue'", LinearLayout.class);
        blueColorView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                // Color handlers receive the clicked view, because the fragment maps the view's id
                // to a color.
                target.onBlueButtonPress(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.location_color_red, "field 'mColorRed' and method 'onRedButtonPress'");
        target.mColorRed = Utils.castView(view, R.id.location_color_red, "field 'mColorRed'", LinearLayout.class);
        redColorView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onRedButtonPress(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.location_color_green, "field 'mColorGreen' and method 'onGreenButtonPress'");
        target.mColorGreen = Utils.castView(view, R.id.location_color_green, "field 'mColorGreen'", LinearLayout.class);
        greenColorView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onGreenButtonPress(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.location_color_yellow, "field 'mColorYellow' and method 'onYellowButtonPress'");
        target.mColorYellow = Utils.castView(view, R.id.location_color_yellow, "field 'mColorYellow'", LinearLayout.class);
        yellowColorView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onYellowButtonPress(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.location_color_light_green, "field 'mColorLightGreen' and method 'onLightGreenButtonPress'");
        target.mColorLightGreen = Utils.castView(view, R.id.location_color_light_green, "field 'mColorLightGreen'", LinearLayout.class);
        lightGreenColorView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onLightGreenButtonPress(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.location_color_beige, "field 'mColorBeige' and method 'onBeigeButtonPress'");
        target.mColorBeige = Utils.castView(view, R.id.location_color_beige, "field 'mColorBeige'", LinearLayout.class);
        beigeColorView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onBeigeButtonPress(v);
            }
        });
        // Only a listener is bound here, so unbind removes this listener but clears no fragment
        // field for it.
        view = Utils.findRequiredView(source, R.id.location_toolbar_back_button, "method 'backPressed'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.backPressed();
            }
        });
    }

    @Override
    public void unbind()
    {
        // The target is copied to a local and the field is set to null before any other work, so a
        // second call throws IllegalStateException instead of clearing fields again.
        final LocationFragment target = this.target;
        if(target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After unbind, the fragment holds no references to views, so any of its methods that
        // touch these fields must not run afterward.
        target.mToolbarTitle = null;
        target.mNameTitle = null;
        target.mName = null;
        target.mColorTitle = null;
        target.mSaveButton = null;
        target.mGeocoderTextView = null;
        target.mSaveButtonShadow = null;
        target.mColorBlue = null;
        target.mColorRed = null;
        target.mColorGreen = null;
        target.mColorYellow = null;
        target.mColorLightGreen = null;
        target.mColorBeige = null;

        // Each stored view has its click listener removed and is then dropped, so neither the
        // views nor the listeners keep this binding alive.
        saveButtonView.setOnClickListener(null);
        saveButtonView = null;
        blueColorView.setOnClickListener(null);
        blueColorView = null;
        redColorView.setOnClickListener(null);
        redColorView = null;
        greenColorView.setOnClickListener(null);
        greenColorView = null;
        yellowColorView.setOnClickListener(null);
        yellowColorView = null;
        lightGreenColorView.setOnClickListener(null);
        lightGreenColorView = null;
        beigeColorView.setOnClickListener(null);
        beigeColorView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}

/*
 * Finds the About screen's title, terms button and version label and stores them in the fragment's
 * fields. It attaches debouncing click listeners that call onTermsAndConditionsClick and
 * backPressed. The terms button is both stored in a field and made clickable. The back button gets
 * only a listener and has no field. unbind nulls the three fields and the stored target, and a
 * second call to unbind throws IllegalStateException.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

/**
 * AboutFragment_ViewBinding — View binding for AboutFragment.
 * Binds about_toolbar_title, about_terms_and_conditions_button,
 * about_version_text, and about_toolbar_back_button.
 */
public class AboutFragment_ViewBinding implements Unbinder {

    private AboutFragment target;
    private View termsView;
    private View backView;

    public AboutFragment_ViewBinding(AboutFragment target, View source) {
        this.target = target;

        target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.about_toolbar_title, "field 'mToolbarTitle'", TextView.class);
        // A single lookup serves both the field and the click listener. The description string
        // names both, and it appears in the error message if the view is missing.
        View view = Utils.findRequiredView(source, R.id.about_terms_and_conditions_button,
                "field 'mTermsAndConditionsButton' and method 'onTermsAndConditionsClick'");
        target.mTermsAndConditionsButton = Utils.castView(view,
                R.id.about_terms_and_conditions_button, "field 'mTermsAndConditionsButton'", Button.class);
        termsView = view;
        termsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTermsAndConditionsClick();
            }
        });
        target.mVersionText = Utils.findRequiredViewAsType(source, R.id.about_version_text, "field 'mVersionText'", TextView.class);
        // The back button is required only so its listener can be attached. No fragment field
        // holds it, which is why unbind does not clear it.
        backView = Utils.findRequiredView(source, R.id.about_toolbar_back_button, "method 'backPressed'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backPressed();
            }
        });
    }

    @Override
    public void unbind() {
        AboutFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the stored target first makes any later unbind fail the guard above.
        this.target = null;

        target.mToolbarTitle = null;
        target.mTermsAndConditionsButton = null;
        target.mVersionText = null;
    }
}

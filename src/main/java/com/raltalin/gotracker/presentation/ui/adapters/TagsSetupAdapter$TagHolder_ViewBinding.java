/*
 * Finds the four child views of a TagHolder row and stores them in the holder's fields, and routes
 * taps on the action button to the holder's onTagAction through a debouncing listener. The
 * constructor fills the fields, and callers use them only after it has run. unbind nulls those
 * fields and the stored target. A second call to unbind throws IllegalStateException.
 */
package com.raltalin.gotracker.presentation.ui.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

/**
 * TagsSetupAdapter$TagHolder_ViewBinding — View binding for TagsSetupAdapter.TagHolder.
 * Binds tag_icon, tag_id, tag_action, tag_progress.
 */
public class TagsSetupAdapter$TagHolder_ViewBinding implements Unbinder {

    private TagsSetupAdapter.TagHolder target;
    private View viewTagAction;

    public TagsSetupAdapter$TagHolder_ViewBinding(TagsSetupAdapter.TagHolder target, View source) {
        this.target = target;

        target.mTagIcon = Utils.findRequiredViewAsType(source, R.id.tag_icon, "field 'mTagIcon'", ImageView.class);
        target.mTagId = Utils.findRequiredViewAsType(source, R.id.tag_id, "field 'mTagId'", TextView.class);
        // The action button is looked up once and used twice: cast into mTagAction, and kept in
        // viewTagAction so it can take the click listener.
        View view = Utils.findRequiredView(source, R.id.tag_action, "field 'mTagAction' and method 'onTagAction'");
        target.mTagAction = Utils.castView(view, R.id.tag_action, "field 'mTagAction'", ImageButton.class);
        viewTagAction = view;
        viewTagAction.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Reads the target passed to the constructor, not this.target, so a tap still
                // reaches the holder after unbind has nulled the stored reference.
                target.onTagAction();
            }
        });
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.tag_progress, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        TagsSetupAdapter.TagHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the stored target before clearing the fields is what makes a repeated unbind
        // fail the guard above.
        this.target = null;

        target.mTagIcon = null;
        target.mTagId = null;
        target.mTagAction = null;
        target.mProgressBar = null;
    }
}

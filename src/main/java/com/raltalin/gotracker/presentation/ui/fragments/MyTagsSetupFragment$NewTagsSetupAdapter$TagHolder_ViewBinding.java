/*
 * Binds the icon, id label, action icon and progress bar of a new-tags row holder to views found
 * by id in the row, and releases them in unbind. The constructor must run before the holder's
 * fields are used. unbind may run only once: it nulls target, and a repeat call throws.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

public class MyTagsSetupFragment$NewTagsSetupAdapter$TagHolder_ViewBinding
        implements Unbinder
{

    private MyTagsSetupFragment.NewTagsSetupAdapter.TagHolder target;

    public MyTagsSetupFragment$NewTagsSetupAdapter$TagHolder_ViewBinding(
            MyTagsSetupFragment.NewTagsSetupAdapter.TagHolder target, View source)
    {
        this.target = target;

        // Each lookup throws if its view is absent or of the wrong type, and the message names the
        // field, so a layout missing any of the four ids fails while the holder is being built.
        target.mTagIcon = Utils.findRequiredViewAsType(source, R.id.item_my_tags_setup_new_tags_tag_icon, "field 'mTagIcon'", ImageView.class);
        target.mTagId = Utils.findRequiredViewAsType(source, R.id.item_my_tags_setup_my_tags_tag_id, "field 'mTagId'", TextView.class);
        target.mTagAction = Utils.findRequiredViewAsType(source, R.id.item_my_tags_setup_new_tags_tag_action, "field 'mTagAction'", ImageView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.item_my_tags_setup_new_tags_tag_progress, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind()
    {
        MyTagsSetupFragment.NewTagsSetupAdapter.TagHolder target = this.target;
        if(target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTagIcon = null;
        target.mTagId = null;
        target.mTagAction = null;
        target.mProgressBar = null;
    }
}

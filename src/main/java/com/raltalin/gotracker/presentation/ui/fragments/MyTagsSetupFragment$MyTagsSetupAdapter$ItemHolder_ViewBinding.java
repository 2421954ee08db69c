/*
 * Binds the two views of a my-tags row holder. The constructor looks up each view by id in the row
 * and stores it in the holder's field, and unbind clears those fields again.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

public class MyTagsSetupFragment$MyTagsSetupAdapter$ItemHolder_ViewBinding
        implements Unbinder
{

    private MyTagsSetupFragment.MyTagsSetupAdapter.ItemHolder target;

    public MyTagsSetupFragment$MyTagsSetupAdapter$ItemHolder_ViewBinding(
            MyTagsSetupFragment.MyTagsSetupAdapter.ItemHolder target, View source)
    {
        this.target = target;

        // A lookup throws if the row lacks the id or the view has another type, and the message
        // names the field.
        target.mIcon = Utils.findRequiredViewAsType(source, R.id.item_my_tags_setup_my_tags_tag_icon, "field 'mIcon'", ImageView.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.item_my_tags_setup_my_tags_tag_name, "field 'mName'", TextView.class);
    }

    @Override
    public void unbind()
    {
        MyTagsSetupFragment.MyTagsSetupAdapter.ItemHolder target = this.target;
        // A second unbind call throws, because the first one nulls target.
        if(target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mIcon = null;
        target.mName = null;
    }
}

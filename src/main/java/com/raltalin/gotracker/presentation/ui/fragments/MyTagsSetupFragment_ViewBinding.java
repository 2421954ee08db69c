/*
 * Wires MyTagsSetupFragment's layout to its fields and click handlers: the constructor does
 * required lookups, and unbind undoes all of them. Thirteen views become fields, and the buy card
 * and the back button get debounced listeners. The constructor must run on the inflated view
 * before the fragment reads any field, and unbind runs once afterwards; a second call throws.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

/**
 * Binds the tag list screen's titles, hint, both lists and the buy button, and routes the buy and
 * back clicks to their handlers. unbind clears them.
 */
public class MyTagsSetupFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind.
   */
  private MyTagsSetupFragment target;

  /**
   * Held so unbind can detach this view's listener; backButtonView plays the same role.
   */
  private View buyButtonView;

  private View backButtonView;

  /**
   * A missing id or a wrong view type throws here, with the field's name in the message.
   */
  public MyTagsSetupFragment_ViewBinding(final MyTagsSetupFragment target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.my_tags_setup_title, "field 'mTitle'", TextView.class);
    target.mTitleMyTags = Utils.findRequiredViewAsType(source, R.id.my_tags_setup_title_my_tags, "field 'mTitleMyTags'", TextView.class);
    target.mTitleNewTags = Utils.findRequiredViewAsType(source, R.id.my_tags_setup_title_new_tags, "field 'mTitleNewTags'", TextView.class);
    // The containers are typed as RelativeLayout, so castView throws if the layout uses another
    // type for these ids.
    target.mTitleMyTagsContainer = Utils.findRequiredViewAsType(source, R.id.my_tags_setup_title_my_tags_container, "field 'mTitleMyTagsContainer'", RelativeLayout.class);
    target.mHintRelativeLayout = Utils.findRequiredViewAsType(source, R.id.my_tags_setup_hint_container, "field 'mHintRelativeLayout'", RelativeLayout.class);
    target.mTagSetupPicture = Utils.findRequiredViewAsType(source, R.id.my_tags_setup_picture, "field 'mTagSetupPicture'", ImageView.class);
    target.mTagSetupHintText = Utils.findRequiredViewAsType(source, R.id.my_tags_setup_hint_text, "field 'mTagSetupHintText'", TextView.class);
    target.mNewTagsSetupRecyclerView = Utils.findRequiredViewAsType(source, R.id.my_tags_setup_new_tags_recycler_view, "field 'mNewTagsSetupRecyclerView'", RecyclerView.class);
    target.mNewTagsContainer = Utils.findRequiredViewAsType(source, R.id.my_tags_setup_new_tags_container, "field 'mNewTagsContainer'", RelativeLayout.class);
    target.mMyTagsSetupRecyclerView = Utils.findRequiredViewAsType(source, R.id.my_tags_setup_my_tags_recycler_view, "field 'mMyTagsSetupRecyclerView'", RecyclerView.class);
    target.mTitleNewTagsContainer = Utils.findRequiredViewAsType(source, R.id.my_tags_setup_title_new_tags_container, "field 'mTitleNewTagsContainer'", RelativeLayout.class);
    // One view is both the mBuyButtonCardView field and the onBuyMoreTagsClicked click target.
    view = Utils.findRequiredView(source, R.id.my_tags_setup_buy_button, "field 'mBuyButtonCardView' and method 'onBuyMoreTagsClicked'");
    // Cast to CardView, so a tap anywhere on the card reaches the handler.
    target.mBuyButtonCardView = Utils.castView(view, R.id.my_tags_setup_buy_button, "field 'mBuyButtonCardView'", CardView.class);
    buyButtonView = view;
    // Repeat taps that arrive before the first is handled are ignored, so one purchase flow starts
    // per tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyMoreTagsClicked();
      }
    });
    // Bound as a field only, with no click handler of its own.
    target.mBuyMoreTagsTextView = Utils.findRequiredViewAsType(source, R.id.my_tags_setup_buy_more_tags, "field 'mBuyMoreTagsTextView'", TextView.class);
    // The back button has no field, only the backPressed handler.
    view = Utils.findRequiredView(source, R.id.my_tags_setup_back_button, "method 'backPressed'");
    // Stored only for unbind, since the fragment keeps no field for this button.
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backPressed();
      }
    });
  }

  @Override
  public void unbind() {
    MyTagsSetupFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every view field the constructor set, so after unbinding the fragment holds no views.
    target.mTitle = null;
    target.mTitleMyTags = null;
    target.mTitleNewTags = null;
    target.mTitleMyTagsContainer = null;
    target.mHintRelativeLayout = null;
    target.mTagSetupPicture = null;
    target.mTagSetupHintText = null;
    target.mNewTagsSetupRecyclerView = null;
    target.mNewTagsContainer = null;
    target.mMyTagsSetupRecyclerView = null;
    target.mTitleNewTagsContainer = null;
    target.mBuyButtonCardView = null;
    target.mBuyMoreTagsTextView = null;

    // Removing the listeners drops the views' references to the fragment.
    buyButtonView.setOnClickListener(null);
    // Dropping the reference after detaching leaves this binding holding nothing.
    buyButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}

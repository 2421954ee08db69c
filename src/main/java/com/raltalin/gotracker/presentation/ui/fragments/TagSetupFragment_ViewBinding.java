/*
 * Finds the six views the setup fragment uses and writes them into its fields. Four of them get
 * debouncing click listeners that call the fragment's handlers, and the name field gets a
 * TextWatcher whose onTextChanged passes the new text to onNameChanged. The views and the watcher
 * are kept in fields so that unbind can remove exactly what was added and then null everything. A
 * second unbind throws.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

/**
 * Binds the tag setup views, routes the back, save, symbol and custom settings clicks, and sends
 * every change of the name text to onNameChanged.
 */
public class TagSetupFragment_ViewBinding implements Unbinder {
  private TagSetupFragment target;

  private View backButtonView;

  private View saveButtonView;

  private View symbolView;

  private View nameView;

  /**
   * Kept because removing a text watcher needs the same instance that was added.
   */
  private TextWatcher nameTextWatcher;

  private View customSettingsButtonView;

  public TagSetupFragment_ViewBinding(final TagSetupFragment target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tag_setup_title, "field 'mTitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.tag_setup_description, "field 'mDescription'", TextView.class);
    // Uses findRequiredView followed by castView, rather than a single typed lookup, because the
    // same view is also kept for its listener. castView throws if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.tag_setup_save_button, "field 'mSaveButton' and method 'onSaveClicked'");
    target.mSaveButton = Utils.castView(view, R.id.tag_setup_save_button, "field 'mSaveButton'", TextView.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tag_setup_symbol, "field 'mSymbol' and method 'onSymbolClicked'");
    target.mSymbol = Utils.castView(view, R.id.tag_setup_symbol, "field 'mSymbol'", TextView.class);
    symbolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSymbolClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tag_setup_name, "field 'mName' and method 'onNameChanged'");
    target.mName = Utils.castView(view, R.id.tag_setup_name, "field 'mName'", EditText.class);
    nameView = view;
    // Only onTextChanged forwards anything. It fires on every edit, including setText called from
    // code, and receives the whole new text.
    nameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onNameChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable text) {
      }
    };
    ((TextView) view).addTextChangedListener(nameTextWatcher);
    view = Utils.findRequiredView(source, R.id.tag_setup_custom_settings_button, "field 'mCustomSettingsButton' and method 'onCustomSettingsClicked'");
    target.mCustomSettingsButton = Utils.castView(view, R.id.tag_setup_custom_settings_button, "field 'mCustomSettingsButton'", TextView.class);
    customSettingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCustomSettingsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tag_setup_back_button, "method 'backPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.backPressed();
      }
    });
  }

  @Override
  public void unbind() {
    TagSetupFragment target = this.target;
    // target is cleared before the views, so a repeated call fails here instead of touching fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mDescription = null;
    target.mSaveButton = null;
    target.mSymbol = null;
    target.mName = null;
    target.mCustomSettingsButton = null;

    // The listeners come off so the views no longer hold references to target.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    symbolView.setOnClickListener(null);
    symbolView = null;
    ((TextView) nameView).removeTextChangedListener(nameTextWatcher);
    nameTextWatcher = null;
    nameView = null;
    customSettingsButtonView.setOnClickListener(null);
    customSettingsButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}

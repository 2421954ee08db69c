/*
 * Connects CustomSettingsFragment to its inflated layout. The constructor looks up each required
 * view by id and stores it in the fragment's fields, then hooks eight switches and two buttons to
 * the fragment's handler methods. unbind reverses that work and may run only once after the
 * constructor; a second call throws. The private View fields hold the same switch and button
 * objects that carry listeners. They are kept apart from the fragment's fields so unbind can still
 * reach them to detach listeners after those fields are nulled.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

public class CustomSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private CustomSettingsFragment target;

  /**
   * Kept so unbind can remove this switch's checked-change listener. Each View field below plays
   * the same role for its own switch or button.
   */
  private View isTagLostSwitchView;

  private View isTagLostSwitch2View;

  private View isTagFoundSwitchView;

  private View isTagFoundSwitch2View;

  private View pinLocationSwitchView;

  private View pinLocationSwitch2View;

  private View pressButtonAlarmSwitchView;

  private View pressButtonAlarmSwitch2View;

  private View saveButtonView;

  private View backButtonView;

  /**
   * source must be the inflated layout holding every id used below. A missing id, or a view of the
   * wrong class, makes the ButterKnife lookup throw an IllegalStateException that quotes the
   * description string, so the string tells you which field or method failed.
   */
  public CustomSettingsFragment_ViewBinding(final CustomSettingsFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener, so the raw view can be saved
    // for unbind as well as cast for the fragment.
    View view;
    // Plain labels are found and cast in one step because no listener is attached to them.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.custom_tag_settings_title, "field 'mTitle'", TextView.class);
    target.mMyLocationsTitle = Utils.findRequiredViewAsType(source, R.id.custom_tag_settings_my_locations_title, "field 'mMyLocationsTitle'", TextView.class);
    target.mOutsideLocationsTitle = Utils.findRequiredViewAsType(source, R.id.custom_tag_settings_outside_locations_title, "field 'mOutsideLocationsTitle'", TextView.class);
    target.mPressingButtonTitle = Utils.findRequiredViewAsType(source, R.id.custom_tag_settings_pressing_button_title, "field 'mPressingButtonTitle'", TextView.class);
    target.mPressingButtonTitle2 = Utils.findRequiredViewAsType(source, R.id.custom_tag_settings_pressing_button_title_2, "field 'mPressingButtonTitle2'", TextView.class);
    target.mIsTagLostAlarm = Utils.findRequiredViewAsType(source, R.id.custom_tag_settings_is_tag_lost_alarm, "field 'mIsTagLostAlarm'", TextView.class);
    target.mIsTagLostAlarm2 = Utils.findRequiredViewAsType(source, R.id.custom_tag_settings_is_tag_lost_alarm_2, "field 'mIsTagLostAlarm2'", TextView.class);
    // Found once as a plain View and then cast separately, so the same object becomes both the
    // fragment's typed field and the saved listener host.
    view = Utils.findRequiredView(source, R.id.custom_tag_settings_is_tag_lost_alarm_switch, "field 'mIsTagLostSwitch' and method 'onIsTagLostAlarmSwitch'");
    target.mIsTagLostSwitch = Utils.castView(view, R.id.custom_tag_settings_is_tag_lost_alarm_switch, "field 'mIsTagLostSwitch'", SwitchCompat.class);
    isTagLostSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards every change of checked state, including changes made from code through
        // setChecked, because OnCheckedChangeListener fires on any such change.
        target.onIsTagLostAlarmSwitch(buttonView, isChecked);
      }
    });
    // Second switch for the lost-tag alarm, with its own handler so the fragment can tell the two
    // switches apart.
    view = Utils.findRequiredView(source, R.id.custom_tag_settings_is_tag_lost_alarm_switch_2, "field 'mIsTagLostSwitch2' and method 'onIsTagLostAlarmSwitch2'");
    target.mIsTagLostSwitch2 = Utils.castView(view, R.id.custom_tag_settings_is_tag_lost_alarm_switch_2, "field 'mIsTagLostSwitch2'", SwitchCompat.class);
    isTagLostSwitch2View = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onIsTagLostAlarmSwitch2(buttonView, isChecked);
      }
    });
    // Each setting below follows the same pattern: two labels, then two switches, each switch with
    // its own handler.
    target.mIsTagFoundAlarm = Utils.findRequiredViewAsType(source, R.id.custom_tag_settings_is_tag_found_alarm, "field 'mIsTagFoundAlarm'", TextView.class);
    target.mIsTagFoundAlarm2 = Utils.findRequiredViewAsType(source, R.id.custom_tag_settings_is_tag_found_alarm_2, "field 'mIsTagFoundAlarm2'", TextView.class);
    // The handler named here drops "Tag" from the field's naming pattern. The description string
    // only feeds error messages, so only the call inside the listener decides which method runs.
    view = Utils.findRequiredView(source, R.id.custom_tag_settings_is_tag_found_alarm_switch, "field 'mIsTagFoundSwitch' and method 'onIsFoundAlarmSwitch'");
    target.mIsTagFoundSwitch = Utils.castView(view, R.id.custom_tag_settings_is_tag_found_alarm_switch, "field 'mIsTagFoundSwitch'", SwitchCompat.class);
    isTagFoundSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onIsFoundAlarmSwitch(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.custom_tag_settings_is_tag_found_alarm_switch_2, "field 'mIsTagFoundSwitch2' and method 'onIsFoundAlarmSwitch2'");
    target.mIsTagFoundSwitch2 = Utils.castView(view, R.id.custom_tag_settings_is_tag_found_alarm_switch_2, "field 'mIsTagFoundSwitch2'", SwitchCompat.class);
    isTagFoundSwitch2View = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onIsFoundAlarmSwitch2(buttonView, isChecked);
      }
    });
    // Labels for the pin-location pair of switches.
    target.mIsTagPinLocation = Utils.findRequiredViewAsType(source, R.id.custom_tag_settings_pin_location, "field 'mIsTagPinLocation'", TextView.class);
    target.mIsTagPinLocation2 = Utils.findRequiredViewAsType(source, R.id.custom_tag_settings_pin_location_2, "field 'mIsTagPinLocation2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.custom_tag_settings_pin_location_switch, "field 'mIsTagPinLocationSwitch' and method 'onIsPinLocationSwitch'");
    target.mIsTagPinLocationSwitch = Utils.castView(view, R.id.custom_tag_settings_pin_location_switch, "field 'mIsTagPinLocationSwitch'", SwitchCompat.class);
    pinLocationSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onIsPinLocationSwitch(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.custom_tag_settings_pin_location_switch_2, "field 'mIsTagPinLocationSwitch2' and method 'onIsPinLocationSwitch2'");
    target.mIsTagPinLocationSwitch2 = Utils.castView(view, R.id.custom_tag_settings_pin_location_switch_2, "field 'mIsTagPinLocationSwitch2'", SwitchCompat.class);
    pinLocationSwitch2View = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onIsPinLocationSwitch2(buttonView, isChecked);
      }
    });
    // Labels for the press-button alarm pair of switches.
    target.mIsTagPressButtonAlarm = Utils.findRequiredViewAsType(source, R.id.custom_tag_settings_press_button_alarm, "field 'mIsTagPressButtonAlarm'", TextView.class);
    target.mIsTagPressButtonAlarm2 = Utils.findRequiredViewAsType(source, R.id.custom_tag_settings_press_button_alarm_2, "field 'mIsTagPressButtonAlarm2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.custom_tag_settings_press_button_alarm_switch, "field 'mIsTagPressButtonAlarmSwitch' and method 'onIsPressButtonAlarmSwitch'");
    target.mIsTagPressButtonAlarmSwitch = Utils.castView(view, R.id.custom_tag_settings_press_button_alarm_switch, "field 'mIsTagPressButtonAlarmSwitch'", SwitchCompat.class);
    pressButtonAlarmSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onIsPressButtonAlarmSwitch(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.custom_tag_settings_press_button_alarm_switch_2, "field 'mIsTagPressButtonAlarmSwitch2' and method 'onIsPressButtonAlarmSwitch2'");
    target.mIsTagPressButtonAlarmSwitch2 = Utils.castView(view, R.id.custom_tag_settings_press_button_alarm_switch_2, "field 'mIsTagPressButtonAlarmSwitch2'", SwitchCompat.class);
    pressButtonAlarmSwitch2View = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onIsPressButtonAlarmSwitch2(buttonView, isChecked);
      }
    });
    // The save button is typed as a TextView, so any TextView subclass with this id passes the
    // cast.
    view = Utils.findRequiredView(source, R.id.custom_tag_settings_save_button, "field 'mSaveButton' and method 'onSaveButtonClicked'");
    target.mSaveButton = Utils.castView(view, R.id.custom_tag_settings_save_button, "field 'mSaveButton'", TextView.class);
    saveButtonView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has moved past the
    // current one, so a quick double tap calls onSaveButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveButtonClicked();
      }
    });
    // The back button gets no field in the fragment, only a listener, so its description names
    // just the method.
    view = Utils.findRequiredView(source, R.id.custom_tag_settings_back_button, "method 'backPressed'");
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
    CustomSettingsFragment target = this.target;
    // A second unbind fails at once instead of silently touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets so the guard above trips on any later call.
    this.target = null;

    // Nulling the fragment's view fields lets the old view tree be collected once the fragment's
    // view is destroyed, even if the fragment object itself lives on.
    target.mTitle = null;
    target.mMyLocationsTitle = null;
    target.mOutsideLocationsTitle = null;
    target.mPressingButtonTitle = null;
    target.mPressingButtonTitle2 = null;
    target.mIsTagLostAlarm = null;
    target.mIsTagLostAlarm2 = null;
    target.mIsTagLostSwitch = null;
    target.mIsTagLostSwitch2 = null;
    target.mIsTagFoundAlarm = null;
    target.mIsTagFoundAlarm2 = null;
    target.mIsTagFoundSwitch = null;
    target.mIsTagFoundSwitch2 = null;
    target.mIsTagPinLocation = null;
    target.mIsTagPinLocation2 = null;
    target.mIsTagPinLocationSwitch = null;
    target.mIsTagPinLocationSwitch2 = null;
    target.mIsTagPressButtonAlarm = null;
    target.mIsTagPressButtonAlarm2 = null;
    target.mIsTagPressButtonAlarmSwitch = null;
    target.mIsTagPressButtonAlarmSwitch2 = null;
    target.mSaveButton = null;

    // Removing the listeners drops the views' references to the fragment.
    ((CompoundButton) isTagLostSwitchView).setOnCheckedChangeListener(null);
    isTagLostSwitchView = null;
    ((CompoundButton) isTagLostSwitch2View).setOnCheckedChangeListener(null);
    isTagLostSwitch2View = null;
    ((CompoundButton) isTagFoundSwitchView).setOnCheckedChangeListener(null);
    isTagFoundSwitchView = null;
    ((CompoundButton) isTagFoundSwitch2View).setOnCheckedChangeListener(null);
    isTagFoundSwitch2View = null;
    ((CompoundButton) pinLocationSwitchView).setOnCheckedChangeListener(null);
    pinLocationSwitchView = null;
    ((CompoundButton) pinLocationSwitch2View).setOnCheckedChangeListener(null);
    pinLocationSwitch2View = null;
    ((CompoundButton) pressButtonAlarmSwitchView).setOnCheckedChangeListener(null);
    pressButtonAlarmSwitchView = null;
    ((CompoundButton) pressButtonAlarmSwitch2View).setOnCheckedChangeListener(null);
    pressButtonAlarmSwitch2View = null;
    // The two buttons' click listeners are detached the same way as the switches' listeners.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}

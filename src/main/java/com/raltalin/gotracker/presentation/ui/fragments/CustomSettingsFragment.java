/*
 * Lets the user edit one tag's alarm and pin options for two contexts, "my locations" and
 * "outside", using a pair of switches for each of lost alarm, found alarm, pin location and
 * button-press alarm. loadSettings reads the shared CustomSettings settings into working models
 * and sets every switch from them. Turning a switch on launches a picker activity (request 5 for
 * sounds, 6 for pin types), and onActivityResult applies the answer, writes the models back to
 * CustomSettings and reloads. Turning a switch off opens a dialog and keeps the switch on until
 * the user answers, using ignoreSwitchChange so the handler does not react to its own programmatic
 * uncheck. Save writes the models and finishes with RESULT_OK; back sets RESULT_CANCELED.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.model.AlarmType;
import com.raltalin.gotracker.domain.model.PinType;
import com.raltalin.gotracker.domain.model.TagFunction;
import com.raltalin.gotracker.domain.model.TagLocationSettingsModel;
import com.raltalin.gotracker.domain.model.TagSettingsModel;
import com.raltalin.gotracker.presentation.ui.activities.AlarmSoundsActivity;
import com.raltalin.gotracker.presentation.ui.activities.PinTypeActivity;
import com.raltalin.gotracker.presentation.ui.utils.CustomSettings;
import com.raltalin.gotracker.presentation.ui.utils.Extras.LocationType;
import com.raltalin.gotracker.presentation.ui.utils.Util;

public class CustomSettingsFragment extends Fragment {

    private static final String TAG = "CustomSettingsFragment";

    @BindView(R.id.custom_tag_settings_title) protected TextView mTitle;
    @BindView(R.id.custom_tag_settings_my_locations_title) protected TextView mMyLocationsTitle;
    @BindView(R.id.custom_tag_settings_outside_locations_title) protected TextView mOutsideLocationsTitle;
    @BindView(R.id.custom_tag_settings_pressing_button_title) protected TextView mPressingButtonTitle;
    @BindView(R.id.custom_tag_settings_pressing_button_title_2) protected TextView mPressingButtonTitle2;
    @BindView(R.id.custom_tag_settings_is_tag_lost_alarm_switch) protected SwitchCompat mIsTagLostSwitch;
    @BindView(R.id.custom_tag_settings_is_tag_lost_alarm_switch_2) protected SwitchCompat mIsTagLostSwitch2;
    @BindView(R.id.custom_tag_settings_is_tag_lost_alarm) protected TextView mIsTagLostAlarm;
    @BindView(R.id.custom_tag_settings_is_tag_lost_alarm_2) protected TextView mIsTagLostAlarm2;
    @BindView(R.id.custom_tag_settings_is_tag_found_alarm_switch) protected SwitchCompat mIsTagFoundSwitch;
    @BindView(R.id.custom_tag_settings_is_tag_found_alarm_switch_2) protected SwitchCompat mIsTagFoundSwitch2;
    @BindView(R.id.custom_tag_settings_is_tag_found_alarm) protected TextView mIsTagFoundAlarm;
    @BindView(R.id.custom_tag_settings_is_tag_found_alarm_2) protected TextView mIsTagFoundAlarm2;
    @BindView(R.id.custom_tag_settings_pin_location_switch) protected SwitchCompat mIsTagPinLocationSwitch;
    @BindView(R.id.custom_tag_settings_pin_location_switch_2) protected SwitchCompat mIsTagPinLocationSwitch2;
    @BindView(R.id.custom_tag_settings_pin_location) protected TextView mIsTagPinLocation;
    @BindView(R.id.custom_tag_settings_pin_location_2) protected TextView mIsTagPinLocation2;
    @BindView(R.id.custom_tag_settings_press_button_alarm_switch) protected SwitchCompat mIsTagPressButtonAlarmSwitch;
    @BindView(R.id.custom_tag_settings_press_button_alarm_switch_2) protected SwitchCompat mIsTagPressButtonAlarmSwitch2;
    @BindView(R.id.custom_tag_settings_press_button_alarm) protected TextView mIsTagPressButtonAlarm;
    @BindView(R.id.custom_tag_settings_press_button_alarm_2) protected TextView mIsTagPressButtonAlarm2;
    @BindView(R.id.custom_tag_settings_save_button) protected TextView mSaveButton;

    /**
     * Shared settings holder; it is static, so every instance of this fragment uses the same
     * object, and onCreate fetches it again.
     */
    private static CustomSettings customSettings = CustomSettings.getInstance();
    /**
     * Tag address taken from the host activity's intent and forwarded to both picker activities.
     */
    private String tagMac;
    private TagFunction tagFunction;
    /**
     * Working copy of the tag's settings, rebuilt by each loadSettings call and handed to
     * CustomSettings by persistSettings.
     */
    private TagSettingsModel tagSettings;
    /**
     * Working models for the two location contexts; persistSettings attaches them to tagSettings
     * before storing it.
     */
    private TagLocationSettingsModel myLocationSettings;
    private TagLocationSettingsModel outsideLocationSettings;
    /**
     * One-shot flag: set just before the code unchecks a switch itself, so the next unchecked
     * event is consumed and reset instead of opening the confirm dialog again.
     */
    private boolean ignoreSwitchChange;
    /**
     * Set when the disable dialog's confirm button opens the sound picker; while true, a cancelled
     * picker does not switch the alarm off. Reset after every sound picker result that carries
     * data.
     */
    private boolean soundDialogConfirmed;

    public static CustomSettingsFragment newInstance() {
        CustomSettingsFragment fragment = new CustomSettingsFragment();

        return fragment;
    }

    /**
     * Lost alarm, my locations. Changes made while the switch is not shown are ignored. Checking
     * it marks the alarm on and opens the sound picker with the current sound; unchecking it asks
     * for confirmation first.
     */
    @OnCheckedChanged(R.id.custom_tag_settings_is_tag_lost_alarm_switch)
    protected void onIsTagLostAlarmSwitch(CompoundButton btn, boolean checked) {
        if (btn.isShown()) {
            if (checked) {
                myLocationSettings.setSoundAlarmIfLost(checked);
                openAlarmSoundPicker(AlarmType.IS_LOST, LocationType.MY_LOCATION, tagSettings.getSettingsOnMyLocations().getSoundIfLost());
            } else {
                if (ignoreSwitchChange) {
                    ignoreSwitchChange = false;
                } else {
                    confirmAlarmDisable(mIsTagLostSwitch, AlarmType.IS_LOST, LocationType.MY_LOCATION, tagSettings.getSettingsOnMyLocations().getSoundIfLost());
                    // Puts the switch back on until the user answers the dialog; only the dialog's
                    // disabling button unchecks it for good, through ignoreSwitchChange.
                    mIsTagLostSwitch.setChecked(true);
                }
            }
        }
    }

    /**
     * Lost alarm for outside locations; same flow as onIsTagLostAlarmSwitch but works on
     * outsideLocationSettings.
     */
    @OnCheckedChanged(R.id.custom_tag_settings_is_tag_lost_alarm_switch_2)
    protected void onIsTagLostAlarmSwitch2(CompoundButton btn, boolean checked) {
        if (btn.isShown()) {
            if (checked) {
                outsideLocationSettings.setSoundAlarmIfLost(checked);
                openAlarmSoundPicker(AlarmType.IS_LOST, LocationType.OUTSIDE_LOCATION, tagSettings.getSettingsOutsideLocation().getSoundIfLost());
            } else {
                if (ignoreSwitchChange) {
                    ignoreSwitchChange = false;
                } else {
                    confirmAlarmDisable(mIsTagLostSwitch2, AlarmType.IS_LOST, LocationType.OUTSIDE_LOCATION, tagSettings.getSettingsOutsideLocation().getSoundIfLost());
                    mIsTagLostSwitch2.setChecked(true);
                }
            }
        }
    }

    /**
     * Found alarm for my locations; same on/off flow as the lost alarm, using the IS_FOUND sound.
     */
    @OnCheckedChanged(R.id.custom_tag_settings_is_tag_found_alarm_switch)
    protected void onIsFoundAlarmSwitch(CompoundButton btn, boolean checked) {
        if (btn.isShown()) {
            if (checked) {
                myLocationSettings.setSoundAlarmIfFound(checked);
                openAlarmSoundPicker(AlarmType.IS_FOUND, LocationType.MY_LOCATION, tagSettings.getSettingsOnMyLocations().getSoundIfFound());
            } else {
                if (ignoreSwitchChange) {
                    ignoreSwitchChange = false;
                } else {
                    confirmAlarmDisable(mIsTagFoundSwitch, AlarmType.IS_FOUND, LocationType.MY_LOCATION, tagSettings.getSettingsOnMyLocations().getSoundIfFound());
                    mIsTagFoundSwitch.setChecked(true);
                }
            }
        }
    }

    /**
     * Found alarm for outside locations; same flow, using outsideLocationSettings and its IS_FOUND
     * sound.
     */
    @OnCheckedChanged(R.id.custom_tag_settings_is_tag_found_alarm_switch_2)
    protected void onIsFoundAlarmSwitch2(CompoundButton btn, boolean checked) {
        if (btn.isShown()) {
            if (checked) {
                outsideLocationSettings.setSoundAlarmIfFound(checked);
                openAlarmSoundPicker(AlarmType.IS_FOUND, LocationType.OUTSIDE_LOCATION, tagSettings.getSettingsOutsideLocation().getSoundIfFound());
            } else {
                if (ignoreSwitchChange) {
                    ignoreSwitchChange = false;
                } else {
                    confirmAlarmDisable(mIsTagFoundSwitch2, AlarmType.IS_FOUND, LocationType.OUTSIDE_LOCATION, tagSettings.getSettingsOutsideLocation().getSoundIfFound());
                    mIsTagFoundSwitch2.setChecked(true);
                }
            }
        }
    }

    /**
     * Pin switch for my locations. Checking opens the pin type picker without touching the model;
     * the pin type is set only when the picker returns. Unchecking asks whether to remove the pin.
     */
    @OnCheckedChanged(R.id.custom_tag_settings_pin_location_switch)
    protected void onIsPinLocationSwitch(CompoundButton btn, boolean checked) {
        if (btn.isShown()) {
            if (checked) {
                openPinTypePicker(LocationType.MY_LOCATION);
            } else {
                if (ignoreSwitchChange) {
                    ignoreSwitchChange = false;
                } else {
                    confirmPinRemoval(mIsTagPinLocationSwitch, myLocationSettings);
                    // Keeps the switch on while the removal dialog is open; it is unchecked only
                    // if the user confirms.
                    mIsTagPinLocationSwitch.setChecked(true);
                }
            }
        }
    }

    /**
     * Pin switch for outside locations; same flow as onIsPinLocationSwitch on
     * outsideLocationSettings.
     */
    @OnCheckedChanged(R.id.custom_tag_settings_pin_location_switch_2)
    protected void onIsPinLocationSwitch2(CompoundButton btn, boolean checked) {
        if (btn.isShown()) {
            if (checked) {
                openPinTypePicker(LocationType.OUTSIDE_LOCATION);
            } else {
                if (ignoreSwitchChange) {
                    ignoreSwitchChange = false;
                } else {
                    confirmPinRemoval(mIsTagPinLocationSwitch2, outsideLocationSettings);
                    mIsTagPinLocationSwitch2.setChecked(true);
                }
            }
        }
    }

    /**
     * Button-press alarm for my locations; same on/off flow as the other alarms, using the
     * IS_PRESSED sound.
     */
    @OnCheckedChanged(R.id.custom_tag_settings_press_button_alarm_switch)
    protected void onIsPressButtonAlarmSwitch(CompoundButton btn, boolean checked) {
        if (btn.isShown()) {
            if (checked) {
                myLocationSettings.setSoundAlarmIfPressed(checked);
                openAlarmSoundPicker(AlarmType.IS_PRESSED, LocationType.MY_LOCATION, tagSettings.getSettingsOnMyLocations().getSoundIfPressed());
            } else {
                if (ignoreSwitchChange) {
                    ignoreSwitchChange = false;
                } else {
                    confirmAlarmDisable(mIsTagPressButtonAlarmSwitch, AlarmType.IS_PRESSED, LocationType.MY_LOCATION, tagSettings.getSettingsOnMyLocations().getSoundIfPressed());
                    mIsTagPressButtonAlarmSwitch.setChecked(true);
                }
            }
        }
    }

    /**
     * Button-press alarm for outside locations; same flow on outsideLocationSettings.
     */
    @OnCheckedChanged(R.id.custom_tag_settings_press_button_alarm_switch_2)
    protected void onIsPressButtonAlarmSwitch2(CompoundButton btn, boolean checked) {
        if (btn.isShown()) {
            if (checked) {
                outsideLocationSettings.setSoundAlarmIfPressed(checked);
                openAlarmSoundPicker(AlarmType.IS_PRESSED, LocationType.OUTSIDE_LOCATION, tagSettings.getSettingsOutsideLocation().getSoundIfPressed());
            } else {
                if (ignoreSwitchChange) {
                    ignoreSwitchChange = false;
                } else {
                    confirmAlarmDisable(mIsTagPressButtonAlarmSwitch2, AlarmType.IS_PRESSED, LocationType.OUTSIDE_LOCATION, tagSettings.getSettingsOutsideLocation().getSoundIfPressed());
                    mIsTagPressButtonAlarmSwitch2.setChecked(true);
                }
            }
        }
    }

    /**
     * Leaves with RESULT_CANCELED and does not call persistSettings here, though any picker
     * results handled earlier have already been written to CustomSettings.
     */
    @OnClick(R.id.custom_tag_settings_back_button)
    protected void backPressed() {
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_CANCELED, intent);
        getActivity().onBackPressed();
    }

    @OnClick(R.id.custom_tag_settings_save_button)
    protected void onSaveButtonClicked() {
        saveAndFinish();
    }

    // LIFECYCLE

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host activity's intent must carry both extras; a missing or unknown function name
        // makes TagFunction.valueOf throw.
        super.onCreate(savedInstanceState);

        tagMac = getActivity().getIntent().getStringExtra("com.raltalin.gotracker.TAG_MAC");
        tagFunction = TagFunction.valueOf(getActivity().getIntent().getStringExtra("com.raltalin.gotracker.TAG_FUNCTION"));

        customSettings = CustomSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_settings, container, false);

        // Binding has to happen before applyTypefaces and loadSettings, because both use the bound
        // views.
        ButterKnife.bind(this, view);

        applyTypefaces();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the switches are rebuilt from CustomSettings each time the
        // fragment comes back into view.
        loadSettings();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with no intent is ignored entirely: settings and switches stay as they were and
        // soundDialogConfirmed is not reset.
        if (data == null) {
            return;
        }

        // Request 5 is the sound picker started by openAlarmSoundPicker. Its reply names the alarm
        // and location types as enum names, and the sound defaults to R.raw.beeps when the extra
        // is missing.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                AlarmType alarmType = AlarmType.valueOf(data.getStringExtra("com.raltalin.gotracker.TAG_ALARM_TYPE"));
                LocationType locationType = LocationType.valueOf(data.getStringExtra("com.raltalin.gotracker.TAG_LOCATION_TYPE"));
                int sound = data.getIntExtra("com.raltalin.gotracker.TAG_ALARM_SOUND", R.raw.beeps);

                applySoundSetting(alarmType, locationType, sound);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Sound picker cancelled: turn the sound alarm off unless the confirm dialog opened the picker
                String alarmTypeStr = data.getStringExtra("com.raltalin.gotracker.TAG_ALARM_TYPE");
                if (alarmTypeStr != null) {
                    AlarmType alarmType = AlarmType.valueOf(alarmTypeStr);
                    if (alarmType != null) {
                        LocationType locationType = LocationType.valueOf(data.getStringExtra("com.raltalin.gotracker.TAG_LOCATION_TYPE"));
                        disableAlarm(alarmType, locationType);
                    }
                }
            }
            // Reloading rebuilds the working models from what was just stored and sets the
            // switches from them.
            soundDialogConfirmed = false;
            loadSettings();
        } else if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK) {
                PinType pinType = PinType.valueOf(data.getStringExtra("com.raltalin.gotracker.TAG_PIN_TYPE"));
                LocationType locationType = LocationType.valueOf(data.getStringExtra("com.raltalin.gotracker.TAG_LOCATION_TYPE"));

                applyPinType(locationType, pinType);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                LocationType locationType = LocationType.valueOf(data.getStringExtra("com.raltalin.gotracker.TAG_LOCATION_TYPE"));

                clearPin(locationType);
            }
            loadSettings();
        }
    }

    /**
     * Stores the working models, then finishes the host with RESULT_OK; the order matters because
     * finish ends the screen.
     */
    private void saveAndFinish() {
        persistSettings();

        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Attaches both working location models to tagSettings and hands it to the shared
     * CustomSettings, so later loadSettings calls read these values.
     */
    private void persistSettings() {
        tagSettings.setSettingsOnMyLocations(myLocationSettings);
        tagSettings.setSettingsOutsideLocation(outsideLocationSettings);

        customSettings.setSettings(tagSettings);
    }

    /**
     * Turns on the named alarm and sets its sound for one location, then stores the result.
     * Example: IS_FOUND with OUTSIDE_LOCATION sets outsideLocationSettings' found alarm on with
     * the given sound id. Any location other than MY_LOCATION goes to outsideLocationSettings.
     */
    private void applySoundSetting(AlarmType alarmType, LocationType locationType, int soundResourceId) {
        TagLocationSettingsModel tagLocationSettingsModel = locationType.equals(LocationType.MY_LOCATION) ? myLocationSettings : outsideLocationSettings;

        if (alarmType.equals(AlarmType.IS_LOST)) {
            tagLocationSettingsModel.setSoundAlarmIfLost(true);
            tagLocationSettingsModel.setSoundIfLost(soundResourceId);
        } else if (alarmType.equals(AlarmType.IS_FOUND)) {
            tagLocationSettingsModel.setSoundAlarmIfFound(true);
            tagLocationSettingsModel.setSoundIfFound(soundResourceId);
        } else if (alarmType.equals(AlarmType.IS_PRESSED)) {
            tagLocationSettingsModel.setSoundAlarmIfPressed(true);
            tagLocationSettingsModel.setSoundIfPressed(soundResourceId);
        }

        persistSettings();
    }

    /**
     * Stores the chosen pin type for one location; the label text is updated when loadSettings
     * runs afterwards.
     */
    private void applyPinType(LocationType locationType, PinType pinType) {
        if (locationType.equals(LocationType.MY_LOCATION)) {
            myLocationSettings.setPinType(pinType);
        } else {
            outsideLocationSettings.setPinType(pinType);
        }

        persistSettings();
    }

    /**
     * Called when the sound picker is cancelled. The alarm is switched off only if the picker was
     * opened by switching it on; after a confirmed dialog it is left unchanged. The settings are
     * stored either way.
     */
    private void disableAlarm(AlarmType alarmType, LocationType locationType) {
        TagLocationSettingsModel tagLocationSettingsModel = locationType.equals(LocationType.MY_LOCATION) ? myLocationSettings : outsideLocationSettings;

        if (!soundDialogConfirmed) {
            if (alarmType.equals(AlarmType.IS_LOST)) {
                tagLocationSettingsModel.setSoundAlarmIfLost(false);
            } else if (alarmType.equals(AlarmType.IS_FOUND)) {
                tagLocationSettingsModel.setSoundAlarmIfFound(false);
            } else if (alarmType.equals(AlarmType.IS_PRESSED)) {
                tagLocationSettingsModel.setSoundAlarmIfPressed(false);
            }
        }

        persistSettings();
    }

    /**
     * Resets one location's pin to NO_PIN and its label to the default text, then stores the
     * settings. loadSettings never resets the label itself, so it has to be done here.
     */
    private void clearPin(LocationType locationType) {
        if (locationType.equals(LocationType.MY_LOCATION)) {
            myLocationSettings.setPinType(PinType.NO_PIN);
            mIsTagPinLocation.setText(R.string.custom_tag_settings_pin_location_text);
        } else {
            outsideLocationSettings.setPinType(PinType.NO_PIN);
            mIsTagPinLocation2.setText(R.string.custom_tag_settings_pin_location_text);
        }

        persistSettings();
    }

    /**
     * Fonts come from the app's assets: medium for the title, option labels and save button, bold
     * for the section headers.
     */
    private void applyTypefaces() {
        Typeface mediumTf = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
        Typeface boldTf = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Bold.otf");

        mTitle.setTypeface(mediumTf);
        mIsTagLostAlarm.setTypeface(mediumTf);
        mIsTagLostAlarm2.setTypeface(mediumTf);
        mIsTagFoundAlarm.setTypeface(mediumTf);
        mIsTagFoundAlarm2.setTypeface(mediumTf);
        mIsTagPinLocation.setTypeface(mediumTf);
        mIsTagPinLocation2.setTypeface(mediumTf);
        mIsTagPressButtonAlarm.setTypeface(mediumTf);
        mIsTagPressButtonAlarm2.setTypeface(mediumTf);
        mSaveButton.setTypeface(mediumTf);

        mMyLocationsTitle.setTypeface(boldTf);
        mOutsideLocationsTitle.setTypeface(boldTf);
        mPressingButtonTitle.setTypeface(boldTf);
        mPressingButtonTitle2.setTypeface(boldTf);
    }

    /**
     * The alarm and location types travel as enum names and come back in the result, which is how
     * onActivityResult knows which switch the chosen sound belongs to.
     */
    private void openAlarmSoundPicker(AlarmType alarmType, LocationType locationType, int currentSoundResourceId) {
        Intent intent = new Intent(getActivity(), AlarmSoundsActivity.class);
        intent.putExtra("com.raltalin.gotracker.TAG_MAC", tagMac);
        intent.putExtra("com.raltalin.gotracker.TAG_ALARM_TYPE", alarmType.toString());
        intent.putExtra("com.raltalin.gotracker.TAG_LOCATION_TYPE", locationType.toString());
        intent.putExtra("com.raltalin.gotracker.TAG_ALARM_SOUND", currentSoundResourceId);

        startActivityForResult(intent, 5);
    }

    /**
     * Request code 6 routes the reply to the pin branch of onActivityResult.
     */
    private void openPinTypePicker(LocationType locationType) {
        Intent intent = new Intent(getActivity(), PinTypeActivity.class);
        intent.putExtra("com.raltalin.gotracker.TAG_MAC", tagMac);
        intent.putExtra("com.raltalin.gotracker.TAG_LOCATION_TYPE", locationType.toString());

        startActivityForResult(intent, 6);
    }

    /**
     * When CustomSettings holds nothing yet, defaults are built from the tag's function and a copy
     * is stored. In both cases this fragment edits a TagSettingsModel it built itself, and the
     * stored one changes only through persistSettings.
     */
    private void loadSettings() {
        tagSettings = customSettings.getSettings();
        if (tagSettings == null) {
            tagSettings = new TagSettingsModel();
            customSettings.applyFunction(tagSettings, tagFunction);

            customSettings.setSettings(new TagSettingsModel(tagSettings));
        } else {
            tagSettings = new TagSettingsModel(tagSettings);
        }

        myLocationSettings = new TagLocationSettingsModel(tagSettings.getSettingsOnMyLocations());
        outsideLocationSettings = new TagLocationSettingsModel(tagSettings.getSettingsOutsideLocation());

        mIsTagLostSwitch.setChecked(myLocationSettings.isSoundAlarmIfLost());
        mIsTagLostSwitch2.setChecked(outsideLocationSettings.isSoundAlarmIfLost());

        mIsTagFoundSwitch.setChecked(myLocationSettings.isSoundAlarmIfFound());
        mIsTagFoundSwitch2.setChecked(outsideLocationSettings.isSoundAlarmIfFound());

        // A pin counts as on only for EVERY_PIN or LAST_PIN; NO_PIN turns the switch off.
        mIsTagPinLocationSwitch.setChecked(isPinEnabled(myLocationSettings.getPinType()));
        mIsTagPinLocationSwitch2.setChecked(isPinEnabled(outsideLocationSettings.getPinType()));

        mIsTagPressButtonAlarmSwitch.setChecked(myLocationSettings.isSoundAlarmIfPressed());
        mIsTagPressButtonAlarmSwitch2.setChecked(outsideLocationSettings.isSoundAlarmIfPressed());

        // The pin labels change only for the two active pin types; for any other type the label
        // keeps its current text.
        if (myLocationSettings.getPinType().equals(PinType.EVERY_PIN)) {
            mIsTagPinLocation.setText(R.string.custom_tag_settings_pin_location_everytime_text);
        } else if (myLocationSettings.getPinType().equals(PinType.LAST_PIN)) {
            mIsTagPinLocation.setText(R.string.custom_tag_settings_pin_location_last_text);
        }
        if (outsideLocationSettings.getPinType().equals(PinType.EVERY_PIN)) {
            mIsTagPinLocation2.setText(R.string.custom_tag_settings_pin_location_everytime_text);
        } else if (outsideLocationSettings.getPinType().equals(PinType.LAST_PIN)) {
            mIsTagPinLocation2.setText(R.string.custom_tag_settings_pin_location_last_text);
        }
    }

    /**
     * Example: LAST_PIN gives true, NO_PIN gives false.
     */
    private boolean isPinEnabled(PinType pinType) {
        return pinType.equals(PinType.EVERY_PIN) || pinType.equals(PinType.LAST_PIN);
    }

    /**
     * Shows the disable dialog for one alarm. The cancel listener unchecks the switch and turns
     * the alarm off in the working model; the change is stored later, when persistSettings runs.
     * The confirm listener opens the sound picker again instead, with soundDialogConfirmed set so
     * that cancelling the picker leaves the alarm on.
     */
    private void confirmAlarmDisable(SwitchCompat switchView, AlarmType alarmType, LocationType locationType, int currentSoundResourceId) {
        DialogInterface.OnClickListener onCancelListener = (dialog, which) -> {
            // Set before the uncheck so the switch handler consumes this change and does not open
            // the dialog again.
            ignoreSwitchChange = true;
            switchView.setChecked(false);

            TagLocationSettingsModel tagLocationSettingsModel = null;
            if (locationType == LocationType.MY_LOCATION) {
                tagLocationSettingsModel = myLocationSettings;
            } else if (locationType == LocationType.OUTSIDE_LOCATION) {
                tagLocationSettingsModel = outsideLocationSettings;
            }
            if (tagLocationSettingsModel != null) {
                if (alarmType == AlarmType.IS_LOST) {
                    tagLocationSettingsModel.setSoundAlarmIfLost(false);
                } else if (alarmType == AlarmType.IS_FOUND) {
                    tagLocationSettingsModel.setSoundAlarmIfFound(false);
                } else if (alarmType == AlarmType.IS_PRESSED) {
                    tagLocationSettingsModel.setSoundAlarmIfPressed(false);
                }
            }
        };

        DialogInterface.OnClickListener onConfirmListener = (dialog, which) -> {
            this.soundDialogConfirmed = true;
            openAlarmSoundPicker(alarmType, locationType, currentSoundResourceId);

        };

        Util.showCustomTagSettingsDialog(getActivity(), onConfirmListener, onCancelListener);
    }

    /**
     * Asks before removing a pin. Confirming sets NO_PIN, resets the matching label and unchecks
     * the switch without re-triggering the handler. No cancel listener is given, so dismissing the
     * dialog leaves the switch on as the handler set it.
     */
    private void confirmPinRemoval(SwitchCompat switchView, final TagLocationSettingsModel tagLocationSettingsModel) {
        DialogInterface.OnClickListener onConfirmListener = (dialog, which) -> {
            tagLocationSettingsModel.setPinType(PinType.NO_PIN);
            // Only the first pin switch maps to the first label; any other switch updates the
            // outside-location label.
            TextView pinLabel = switchView == mIsTagPinLocationSwitch ? mIsTagPinLocation : mIsTagPinLocation2;
            pinLabel.setText(R.string.custom_tag_settings_pin_location_text);

            ignoreSwitchChange = true;
            switchView.setChecked(false);
        };

        Util.showTagFunctionWarningDialog(getActivity(), onConfirmListener, null);
    }
}

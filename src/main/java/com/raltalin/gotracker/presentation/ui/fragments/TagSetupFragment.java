/*
 * Reads the tag's MAC, its function and a parking-only flag from the hosting activity's intent,
 * then resets the shared CustomSettings store and applies that function to it. If the tag was
 * saved before, its stored name and symbol are shown. The symbol picker (request 3) and the custom
 * settings screen (request 4) report back through onActivityResult, and the save button is enabled
 * only while the name is not empty. Saving writes the tag and the current settings through the
 * interactor and brings MainActivity back to the top.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.interactors.TagSetupInteractor;
import com.raltalin.gotracker.domain.interactors.impl.TagSetupInteractorImpl;
import com.raltalin.gotracker.domain.model.TagFunction;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.domain.model.TagSymbol;
import com.raltalin.gotracker.presentation.ui.activities.CustomSettingsActivity;
import com.raltalin.gotracker.presentation.ui.activities.IconSetupActivity;
import com.raltalin.gotracker.presentation.ui.activities.MainActivity;
import com.raltalin.gotracker.presentation.ui.utils.CustomSettings;
import com.raltalin.gotracker.presentation.ui.utils.SpanDescriptionString;

import io.realm.Realm;

import java.util.Date;

/**
 * Names a tag, picks its symbol and shows what its function's settings do, optionally changed in
 * CustomSettingsActivity. Save stores the paired tag with those settings and returns to
 * MainActivity.
 */
public class TagSetupFragment extends Fragment {

    private static final String TAG = "TagSetupFragment";

    @BindView(R.id.tag_setup_title)
    protected TextView mTitle;
    @BindView(R.id.tag_setup_save_button)
    protected TextView mSaveButton;
    @BindView(R.id.tag_setup_symbol)
    protected TextView mSymbol;
    @BindView(R.id.tag_setup_name)
    protected EditText mName;
    @BindView(R.id.tag_setup_description)
    protected TextView mDescription;
    @BindView(R.id.tag_setup_custom_settings_button)
    protected TextView mCustomSettingsButton;

    private String tagMac;
    private TagFunction tagFunction;
    /**
     * Defaults to false when the extra is missing and is copied unchanged into the saved tag.
     */
    private boolean parkingOnly;
    /**
     * Starts as the first TagSymbol's code and is later replaced by the stored tag's symbol or by
     * the picker's answer.
     */
    private String symbol = TagSymbol.values()[0].getCode();
    /**
     * Comes from getInstance, so the custom settings screen edits this same store; showDescription
     * and saveTag read it as it stands.
     */
    private CustomSettings customSettings;
    private TagSetupInteractor tagSetupInteractor;
    /**
     * Opened in onActivityCreated and closed in onDestroy, so it stays open across stop and
     * restart. The null check in onDestroy covers a fragment destroyed before onActivityCreated
     * ran.
     */
    private Realm realm;

    public static TagSetupFragment newInstance() {
        return new TagSetupFragment();
    }

    @OnClick(R.id.tag_setup_back_button)
    protected void backPressed() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.tag_setup_symbol)
    protected void onSymbolClicked() {
        // IconSetupFragment answers only when TagSetupActivity is its caller.
        startActivityForResult(new Intent(getActivity(), IconSetupActivity.class), 3);
    }

    @OnClick(R.id.tag_setup_custom_settings_button)
    protected void onCustomSettingsClicked() {
        Intent intent = new Intent(getActivity(), CustomSettingsActivity.class);
        intent.putExtra("com.raltalin.gotracker.TAG_MAC", tagMac);
        // An enum's default toString is its name, which is exactly what onCreate's valueOf reads
        // back.
        intent.putExtra("com.raltalin.gotracker.TAG_FUNCTION", tagFunction.toString());
        startActivityForResult(intent, 4);
    }

    @OnClick(R.id.tag_setup_save_button)
    protected void onSaveClicked() {
        saveTag();
    }

    @OnTextChanged(R.id.tag_setup_name)
    protected void onNameChanged(CharSequence name) {
        updateSaveButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagMac = getActivity().getIntent().getStringExtra("com.raltalin.gotracker.TAG_MAC");
        // valueOf throws if the extra is missing or is not a constant's name, so every caller must
        // supply TAG_FUNCTION.
        tagFunction = TagFunction.valueOf(getActivity().getIntent().getStringExtra("com.raltalin.gotracker.TAG_FUNCTION"));
        parkingOnly = getActivity().getIntent().getBooleanExtra("com.raltalin.gotracker.TAG_PARKING_ONLY", false);
        tagSetupInteractor = new TagSetupInteractorImpl();

        // Every setup starts from the defaults with the chosen function applied.
        customSettings = CustomSettings.getInstance();
        // The store outlives this fragment, so without resetSettings an earlier tag's edits would
        // remain for applyFunction to build on.
        customSettings.resetSettings();
        customSettings.applyFunction(customSettings.getSettings(), tagFunction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tag_setup, container, false);
        ButterKnife.bind(this, view);

        Typeface medium = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
        mTitle.setTypeface(medium);
        mSaveButton.setTypeface(medium);
        mName.setTypeface(medium);
        mDescription.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Regular.otf"));
        mCustomSettingsButton.setTypeface(medium);
        mSymbol.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "go-tracker.ttf"));
        // The sound names in the description are links that play the sound.
        mDescription.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the bound views already exist for the text set below.
        super.onActivityCreated(savedInstanceState);
        realm = Realm.getDefaultInstance();
        tagSetupInteractor.setRealm(realm);
        // A tag set up again keeps the name and symbol it was stored with.
        TagModel storedTag = tagSetupInteractor.getByMac(tagMac);
        if (storedTag != null) {
            // setText also fires the name watcher and with it onNameChanged; the explicit
            // updateSaveButton below still covers a tag with no stored record.
            mName.setText(storedTag.getName());
            if (storedTag.getSymbol() != null)
                symbol = storedTag.getSymbol();
        }
        mSymbol.setText(symbol);
        showDescription();
        updateSaveButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (realm != null)
            realm.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other answer from the picker, for example closing it with back, leaves symbol as it
        // was.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            symbol = data.getStringExtra("com.raltalin.gotracker.TAG_SYMBOL");
            mSymbol.setText(symbol);
        } else if (requestCode == 4) {
            // The settings screen writes its changes to CustomSettings even when it is left with
            // back, so the description follows the store either way.
            showDescription();
        }
    }

    private void showDescription() {
        mDescription.setText(SpanDescriptionString.buildDescription(getActivity(), customSettings.getSettings()));
    }

    private void updateSaveButton() {
        // For example, an empty name has length 0, so the button is disabled and drawn at half
        // alpha, while one typed character enables it at full alpha. Spaces count, so a name made
        // only of spaces is accepted.
        boolean enabled = mName.getText().length() > 0;
        mSaveButton.setEnabled(enabled);
        mSaveButton.setAlpha(enabled ? 1f : 0.5f);
    }

    private void saveTag() {
        TagModel tag = new TagModel(tagMac, true, tagFunction);
        // The saved symbol is the code string that mSymbol shows in the icon font.
        tag.setSymbol(symbol);
        tag.setName(mName.getText().toString());
        tag.setParkingOnly(parkingOnly);
        tag.setDate(new Date());
        // The tag itself is written first, then the current settings are stored under the same
        // MAC.
        tagSetupInteractor.update(tag);
        tagSetupInteractor.setSettingsByMac(tagMac, customSettings.getSettings());
        // The search screen's connection stays marked for removal, so the service replaces it with
        // a connection of its own, which hears the tag's presses.

        Intent intent = new Intent(getActivity(), MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task, finishes
        // the screens above it and hands it this intent through onNewIntent instead of creating a
        // new one. finish then closes this screen in case it was not among those cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        getActivity().finish();
    }
}

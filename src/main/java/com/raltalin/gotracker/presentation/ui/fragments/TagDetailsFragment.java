/*
 * Shows one stored tag, found by the MAC address passed in the activity's intent. onCreate reads
 * the MAC and builds the interactors, and onActivityCreated adds or reuses the child map fragment.
 * onStart opens a Realm, looks up the tag, fills the views, starts the map and subscribes to
 * connection changes. onStop undoes the subscription, the location updates and the Realm in turn.
 * Both interactors share the Realm opened in onStart, so tag and history data are read only
 * between onStart and onStop.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.SupportMapFragment;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.interactors.HistoryEventInteractor;
import com.raltalin.gotracker.domain.interactors.TagSetupInteractor;
import com.raltalin.gotracker.domain.interactors.impl.HistoryEventInteractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.TagSetupInteractorImpl;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.presentation.services.GoTrackerService;
import com.raltalin.gotracker.presentation.ui.activities.TagHistoryActivity;
import com.raltalin.gotracker.presentation.ui.tools.bluetooth.BluetoothHelper;
import com.raltalin.gotracker.presentation.ui.tools.map.MapHelper;
import com.raltalin.gotracker.presentation.ui.utils.Util;

import io.realm.Realm;

import java.util.Collections;

/**
 * One stored tag: its symbol, name, function, place and last sighting, whether it is connected
 * now, and a map with the tag and its visible history pins. The history button opens the tag's
 * history.
 */
public class TagDetailsFragment extends Fragment {

    private static final String TAG = "TagDetailsFragment";

    @BindView(R.id.tag_details_title)
    protected TextView mTitle;
    @BindView(R.id.tag_details_icon_background)
    protected ImageView mIconBackground;
    @BindView(R.id.tag_details_symbol)
    protected TextView mSymbol;
    @BindView(R.id.tag_details_name)
    protected TextView mName;
    @BindView(R.id.tag_details_function)
    protected TextView mFunction;
    @BindView(R.id.tag_details_description)
    protected TextView mDescription;
    @BindView(R.id.tag_details_connection)
    protected TextView mConnection;
    @BindView(R.id.tag_details_history_button)
    protected TextView mHistoryButton;

    /**
     * Key for the tag; it is also passed to the history screen and used to ask the service for
     * connection state.
     */
    private String tagMac;
    /**
     * Reloaded on each onStart, so changes made while the screen was hidden show when it returns.
     */
    private TagModel tag;
    /**
     * Opened in onStart and closed in onStop, so each start gets a fresh instance.
     */
    private Realm realm;
    private TagSetupInteractor tagSetupInteractor;
    private HistoryEventInteractor historyEventInteractor;
    private SupportMapFragment mapFragment;
    /**
     * Replaced on each onStart by initMap, which first stops the previous helper's location
     * updates.
     */
    private MapHelper mapHelper;
    private BluetoothHelper bluetoothHelper;

    public static TagDetailsFragment newInstance() {
        return new TagDetailsFragment();
    }

    @OnClick(R.id.tag_details_back_button)
    protected void backPressed() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.tag_details_history_button)
    protected void onHistoryClicked() {
        Intent intent = new Intent(getActivity(), TagHistoryActivity.class);
        // The history screen receives the MAC under the same TAG_MAC key this screen read.
        intent.putExtra("com.raltalin.gotracker.TAG_MAC", tagMac);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later lookup depends on this value; a missing extra gives null.
        tagMac = getActivity().getIntent().getStringExtra("com.raltalin.gotracker.TAG_MAC");
        tagSetupInteractor = new TagSetupInteractorImpl();
        historyEventInteractor = new HistoryEventInteractorImpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tag_details, container, false);
        ButterKnife.bind(this, view);

        // The medium face is loaded once and shared, while the symbol and the name each load their
        // own font.
        Typeface medium = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
        mTitle.setTypeface(medium);
        mSymbol.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "go-tracker.ttf"));
        mName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Bold.otf"));
        mFunction.setTypeface(medium);
        mDescription.setTypeface(medium);
        mConnection.setTypeface(medium);
        mHistoryButton.setTypeface(medium);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A map fragment restored in the child manager is reused instead of adding a second one.
        FragmentManager fm = getChildFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.tag_details_map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            // Using replace rather than add keeps at most one fragment in the map container.
            fm.beginTransaction().replace(R.id.tag_details_map, mapFragment).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Realm must be set on both interactors before getByMac or getVisible is called.
        realm = Realm.getDefaultInstance();
        tagSetupInteractor.setRealm(realm);
        historyEventInteractor.setRealm(realm);

        // showTag reads this tag's fields directly, so the lookup must find a stored tag.
        tag = tagSetupInteractor.getByMac(tagMac);
        showTag();
        initMap();

        // The connection line follows the tag's helper while the screen is shown.
        showConnected(GoTrackerService.isConnected(tagMac));
        // Null when the service has no helper for this MAC; the screen then keeps the state that
        // isConnected gave.
        bluetoothHelper = GoTrackerService.getBluetoothHelper(getActivity(), tagMac);
        if (bluetoothHelper != null)
            bluetoothHelper.subscribeConnectionState(connected -> showConnected(connected));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribed here so state changes stop updating the view while the screen is hidden.
        if (bluetoothHelper != null)
            bluetoothHelper.unsubscribeConnectionState();
        // initMap in onStart always sets mapHelper, so it is non-null here.
        mapHelper.stopLocationUpdates();
        // Ends the instance opened in onStart; data is read again only after the next onStart.
        realm.close();
    }

    /**
     * Null before the first onStart, and replaced by a new helper on each later one.
     */
    public MapHelper getMapHelper() {
        return mapHelper;
    }

    /**
     * Same icon and text as the tag's row in MainFragment's drawer, plus the function's name.
     */
    private void showTag() {
        // mutate gives this screen its own drawable, so the color filter does not tint other users
        // of the same icon.
        Drawable drawable = ContextCompat.getDrawable(getActivity(), tag.getTagFunction().getIconRes());
        drawable.mutate().setColorFilter(ContextCompat.getColor(getActivity(), tag.getTagFunction().getColorRes()), PorterDuff.Mode.SRC_ATOP);
        mIconBackground.setImageDrawable(drawable);
        mSymbol.setText(tag.getSymbol());
        mName.setText(tag.getName());
        mFunction.setText(tag.getTagFunction().getNameRes());
        // With no location, only the tag's own date is shown; with one, the place is followed by
        // the relative time of that location.
        if (tag.getLocation() == null) {
            mDescription.setText(Util.formatRelativeDateTime(getActivity(), tag.getDate()));
        } else {
            mDescription.setText(tag.getPlace() + ", " + Util.formatRelativeDateTime(getActivity(), tag.getLocation().getDate()));
        }
    }

    private void showConnected(boolean connected) {
        mConnection.setText(connected ? R.string.tag_details_connected : R.string.tag_details_not_connected);
    }

    private void initMap() {
        if (mapHelper != null)
            mapHelper.stopLocationUpdates();

        // Map and marker clicks are turned off, so this map only displays.
        mapHelper = new MapHelper((AppCompatActivity) getActivity(), null, null);
        mapHelper.setMapClickEnabled(false);
        mapHelper.setMarkerClickEnabled(false);
        // Drawing waits until the map is ready; refreshMap then draws the tag and its pins.
        mapHelper.setMapReadyAction(() -> refreshMap());

        // Without the maps app, no map is requested and the ready action never runs; a dialog asks
        // the user to install it instead.
        if (Util.isGoogleMapsInstalled(getActivity().getApplicationContext()))
            mapFragment.getMapAsync(mapHelper);
        else
            Util.showInstallMapsDialog(getActivity());
    }

    /**
     * showTag clears the map first, so the history pins are drawn after it.
     */
    private void refreshMap() {
        mapHelper.showTag(tag);
        // The visible events are passed with a list holding only this tag.
        mapHelper.showHistoryEvents(historyEventInteractor.getVisible(), Collections.singletonList(tag));
    }
}

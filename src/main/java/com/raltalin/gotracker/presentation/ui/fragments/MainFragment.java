/*
 * Drives the main screen: a drawer lists paired tags and saved locations, and a map shows tag
 * markers, location markers and visible history pins. onStart opens a Realm and hands it to the
 * three local-data interactors, and onStop closes it. onResume calls reload, which refreshes both
 * lists and rebuilds the MapHelper, and refreshMap redraws once the map is ready. Marker taps lead
 * to tag details, location details or a pin-options dialog. Sharing goes through the share-map
 * interactor, whose onSuccess or onError callback lands here, and the share chooser's return
 * triggers a prompt to unpin the shared tag's points.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.SupportMapFragment;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.api.model.InlineResponse200;
import com.raltalin.gotracker.domain.executor.impl.ThreadExecutor;
import com.raltalin.gotracker.domain.interactors.HistoryEventInteractor;
import com.raltalin.gotracker.domain.interactors.LocationInteractor;
import com.raltalin.gotracker.domain.interactors.ShareMapAPIInteractor;
import com.raltalin.gotracker.domain.interactors.TagSetupInteractor;
import com.raltalin.gotracker.domain.interactors.impl.HistoryEventInteractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.LocationInteractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.ShareMapAPIIneractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.TagSetupInteractorImpl;
import com.raltalin.gotracker.domain.model.HistoryEventModel;
import com.raltalin.gotracker.domain.model.LocationModel;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.domain.model.TagSymbol;
import com.raltalin.gotracker.presentation.ui.activities.AboutActivity;
import com.raltalin.gotracker.presentation.ui.activities.AllLocationsActivity;
import com.raltalin.gotracker.presentation.ui.activities.LocationActivity;
import com.raltalin.gotracker.presentation.ui.activities.MyTagsSetupActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagDetailsActivity;
import com.raltalin.gotracker.presentation.ui.tools.map.IconMaker;
import com.raltalin.gotracker.presentation.ui.tools.map.MapHelper;
import com.raltalin.gotracker.presentation.ui.utils.Util;
import com.raltalin.gotracker.threading.MainThreadImpl;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import timber.log.Timber;

/**
 * The fragment is also the share-map interactor's callback: it passes itself in onCreate, so the
 * share results come back to onSuccess and onError.
 */
public class MainFragment extends Fragment implements
        ShareMapAPIInteractor.Callback {

    private static final String TAG = "MainFragment";
    @BindView(R.id.main_nav_drawer)
    protected DrawerLayout mDrawerLayout;

    @BindView(R.id.main_title)
    protected TextView mTitle;
    @BindView(R.id.main_tags_title)
    protected TextView mTagsTitle;
    @BindView(R.id.main_locations_title)
    protected TextView mLocationsTitle;
    @BindView(R.id.main_tags)
    protected RecyclerView mTagsRecycler;
    @BindView(R.id.main_locations)
    protected RecyclerView mLocationRecycler;
    @BindView(R.id.main_sirius_logo_sub)
    protected TextView mSbsLogo;
    @BindView(R.id.main_buy_more_tags)
    protected TextView mBuyMoreTags;
    @BindView(R.id.main_add_location)
    protected TextView mAddLocation;
    @BindView(R.id.main_share_map)
    protected Button mShareMapButton;
    @BindView(R.id.main_home_state)
    protected ImageView mHomeState;

    /**
     * This is the main text font, loaded in onCreateView and reused later by the note dialog.
     */
    private Typeface typeface;

    private TagsRecyclerViewAdapter tagsAdapter;
    private LocationsRecyclerViewAdapter locationsAdapter;

    private SupportMapFragment mapFragment;

    private ProgressDialog progressDialog;

    private Realm realm;
    /**
     * This is a copy of the visible history events taken by the last refreshMap, or null when none
     * were returned; it decides whether the share button shows and supplies the share flow.
     */
    private List<HistoryEventModel> historyEvents;
    /**
     * It is set when a tag is picked in the share picker and read again by confirmDeleteSharedPins
     * after the share chooser returns, so it must still hold that tag at that point.
     */
    private TagModel selectedTag;

    /**
     * A new helper is built on every initMap; the previous one has its location updates stopped
     * first.
     */
    private MapHelper mapHelper;

    private TagSetupInteractor tagSetupInteractor;
    private LocationInteractor locationInteractor;
    private HistoryEventInteractor historyEventInteractor;
    private ShareMapAPIInteractor shareMapApiInteractor;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @OnClick(R.id.main_hamburger_menu)
    protected void onHamburgerClicked() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    @OnClick(R.id.main_tags_dots_menu)
    protected void onTagsDotsClicked() {
        startActivity(new Intent(getActivity(), MyTagsSetupActivity.class));
    }

    @OnClick(R.id.main_location_dots_menu)
    protected void onLocationDotsClicked() {
        startActivity(new Intent(getActivity(), AllLocationsActivity.class));
    }

    @OnClick(R.id.main_buy_more_tags)
    protected void onBuyMoreTagsClicked() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.main_buy_more_tags_url)));
        startActivity(browserIntent);
    }

    @OnClick(R.id.main_add_location)
    protected void onAddLocationClicked() {
        openLocation(null);
    }

    @OnClick(R.id.main_share_map)
    protected void onShareMapClicked() {
        // With no pins there is nothing to share, which matches updateShareButtonVisibility hiding
        // the button in this case.
        if (historyEvents == null || historyEvents.isEmpty()) {
            return;
        }

        // The set keeps each tag MAC that owns at least one pin once. For example, events with
        // MACs A, A and B give {A, B}, so the picker offers two tags.
        Set<String> tagMacsWithPins = new HashSet<>();

        for (HistoryEventModel historyEventModel : historyEvents) {
            tagMacsWithPins.add(historyEventModel.getMac());
        }

        String mac[] = new String[tagMacsWithPins.size()];
        mac = tagMacsWithPins.toArray(mac);
        // The picker offers only the tags that actually have pins, looked up by those MACs.
        showSharePicker(tagSetupInteractor.getByMacs(mac));
    }

    @OnClick(R.id.main_about_button)
    protected void onAboutButtonClicked() {
        startActivity(new Intent(getActivity(), AboutActivity.class));
    }

    @OnClick(R.id.main_safe_location_button)
    protected void onSafeLocationButtonClicked() {
        Util.showSafeLocationDialog(getActivity());
    }

    /**
     * The interactors are created once per fragment instance, before any view exists. Only the
     * share interactor gets an executor, the main thread and this fragment as its callback. The
     * other three receive their Realm later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tagSetupInteractor = new TagSetupInteractorImpl();
        this.locationInteractor = new LocationInteractorImpl();
        this.historyEventInteractor = new HistoryEventInteractorImpl();
        this.shareMapApiInteractor = new ShareMapAPIIneractorImpl(
                ThreadExecutor.getInstance(),
                MainThreadImpl.getInstance(),
                this
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // The @BindView fields are null until this call, so every view setup below must come after
        // it.
        ButterKnife.bind(this, view);

        mTagsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLocationRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The two fonts are loaded from app assets: the first for text and the second for the
        // symbol glyphs.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
        Typeface typefaceSymbols = Typeface.createFromAsset(getActivity().getAssets(), "go-tracker.ttf");

        mTitle.setTypeface(typeface);
        mTagsTitle.setTypeface(typeface);
        mLocationsTitle.setTypeface(typeface);
        mSbsLogo.setTypeface(typefaceSymbols);
        mBuyMoreTags.setTypeface(typeface);
        mAddLocation.setTypeface(typeface);
        mShareMapButton.setTypeface(typeface);

        mHomeState.setImageBitmap(IconMaker.createSafeLocationIcon(getActivity()));

        return view;
    }

    /**
     * Lists are refreshed first, then a fresh map helper is built. The share button is then set
     * from historyEvents as the last refreshMap left them, because the new map's refreshMap only
     * runs once the map is ready.
     */
    public void reload(boolean homeStateVisible) {
        updateAdapters();
        initMap();
        updateShareButtonVisibility();
        setHomeStateVisibility(homeStateVisible);
    }

    public void setHomeStateVisibility(boolean homeStateVisible) {
        Timber.d("setHomeStateVisibility %s ", homeStateVisible);
        // INVISIBLE hides the indicator but keeps its layout space, so surrounding views do not
        // shift.
        mHomeState.setVisibility(homeStateVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void initMap() {
        // The old helper's location updates are stopped before it is replaced; otherwise they
        // would keep running with no reference left to stop them.
        if (mapHelper != null)
            mapHelper.stopLocationUpdates();

        // The map-click and address callbacks do nothing, and map clicks are disabled just below,
        // so marker taps are the only map input this screen handles.
        mapHelper = new MapHelper((AppCompatActivity) getActivity(),(latLng) -> {}, (address) -> {});
        mapHelper.setMapClickEnabled(false);
        mapHelper.setMarkerClickEnabled(true);
        // Centres on the phone once the map is ready, as LocationFragment's map does.
        mapHelper.setMyLocationEnabled(true);
        // Each marker kind hands over its own id string: the tag MAC for tags, the location id for
        // home markers, and the history event id for pins.
        mapHelper.setTagMarkerAction((tagId) -> openTagDetails(tagId));
        mapHelper.setHomeMarkerAction((locationID) -> openLocationDetails(locationID));
        mapHelper.setOtherMarkerAction((eventId) -> showPinOptions(eventId));

        // ensureMap either requests the map asynchronously or prompts to install Google Maps. The
        // ready action registered next draws all markers through refreshMap.
        ensureMap();
        mapHelper.setMapReadyAction(() -> refreshMap());
    }

    public void updateShareButtonVisibility() {
        if (historyEvents == null || historyEvents.isEmpty()) {
            mShareMapButton.setVisibility(View.INVISIBLE);
        }
        else {
            mShareMapButton.setVisibility(View.VISIBLE);
        }
    }

    public void updateAdapters() {
        // The tags adapter is created once and then refilled on each call.
        List<TagModel> tags = tagSetupInteractor.getPaired();

        if (tagsAdapter == null) {
            tagsAdapter = new TagsRecyclerViewAdapter();
            mTagsRecycler.setAdapter(tagsAdapter);
        }

        // A null result is treated as an empty list, so rows from an earlier load are cleared
        // instead of staying on screen.
        if (tags != null) {
            tagsAdapter.setTags(tags);
            tagsAdapter.notifyDataSetChanged();
        } else {
            tagsAdapter.setTags(new ArrayList<TagModel>());
            tagsAdapter.notifyDataSetChanged();
        }

        List<LocationModel> locations = locationInteractor.getAll();
        // The locations adapter is created only once a non-null list arrives. A later null result
        // leaves the existing adapter showing its previous list.
        if (locations != null) {
            if (locationsAdapter == null) {
                locationsAdapter = new LocationsRecyclerViewAdapter(locations);
                mLocationRecycler.setAdapter(locationsAdapter);
            }
            else {
                locationsAdapter.setLocations(locations);
                locationsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reload(false);
        Timber.d("onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // One Realm is shared by the three interactors and stays open until onStop. Every read
        // they make must fall between these two callbacks; onResume runs after onStart, so reload
        // sees an open Realm.
        realm = Realm.getDefaultInstance();
        this.tagSetupInteractor.setRealm(realm);
        this.locationInteractor.setRealm(realm);
        this.historyEventInteractor.setRealm(realm);
        Timber.d("onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location updates of the current helper are stopped before the Realm is closed.
        mapHelper.stopLocationUpdates();
        realm.close();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // The child manager is searched first, so a map fragment restored with this fragment is
        // reused; a new one is created and committed only when none exists.
        this.mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.main_map);
        if (mapFragment == null) {
            this.mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.main_map, mapFragment).commit();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The support Fragment's private child fragment manager field is set to null through
        // reflection. If the field is missing or cannot be written, the failure surfaces as a
        // RuntimeException.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void attachMap() {
        // The helper itself is the callback that receives the map when it becomes available.
        mapFragment.getMapAsync(mapHelper);
    }

    private void ensureMap() {
        // The map is requested only when Google Maps is installed and this helper has no map yet;
        // otherwise the user is shown the install dialog.
        if (Util.isGoogleMapsInstalled(getActivity().getApplicationContext())) {
            if (mapHelper.getMap() == null)
                attachMap();
        }
        else
            Util.showInstallMapsDialog(getActivity());
    }

    public MapHelper getMapHelper() {
        return mapHelper;
    }

    /**
     * Reloads tags, locations and visible pins from the interactors, clears every marker, then
     * draws tags, locations and history paths in that order, and finally syncs the share button
     * with the new pin list.
     */
    public void refreshMap() {
        List<TagModel> tagModelList = tagSetupInteractor.getPaired();
        if(tagModelList != null) {
            // Reversing a copy leaves the interactor's list untouched. For example, [t1, t2, t3]
            // is passed on as [t3, t2, t1].
            tagModelList = new ArrayList<>(tagModelList);
            Collections.reverse(tagModelList);
        }

        List<LocationModel> locationModels = locationInteractor.getAll();
        if (locationModels != null){
            locationModels = new ArrayList<>(locationModels);
            Collections.reverse(locationModels);
        }

        List<HistoryEventModel> historyEventModels = historyEventInteractor.getVisible();
        // The field is reset first, so a null result leaves historyEvents null and hides the share
        // button rather than keeping stale pins.
        this.historyEvents = null;

        if (historyEventModels != null) {
            this.historyEvents = new ArrayList<>(historyEventModels);
        }

        // Markers are cleared before redrawing so they do not accumulate across refreshes.
        mapHelper.clearMarkers();

        showTagsOnMap(tagModelList);
        showLocationsOnMap(locationModels);
        showHistoryPaths(tagModelList);
        updateShareButtonVisibility();
    }

    private void showTagsOnMap(List<TagModel> tags) {
        // showTags is always called, with an empty list when there are no paired tags, whereas
        // showLocationsOnMap skips the call on null.
        if (tags != null) {
            mapHelper.showTags(tags);
        }
        else {
            mapHelper.showTags(new ArrayList<>());
        }
    }

    private void showLocationsOnMap(List<LocationModel> locationModels) {
        if (locationModels != null) {
            mapHelper.showLocations(locationModels);
        }
    }

    private void showHistoryPaths(List<TagModel> tags) {
        if (historyEvents == null) {
            return;
        }

        // The tag list goes along with the events so the helper can match each pin to its tag.
        mapHelper.showHistoryEvents(historyEvents, tags);
        updateShareButtonVisibility();
    }

    private void openTagDetails(String macId) {
        Intent intent = new Intent(getActivity(), TagDetailsActivity.class);
        intent.putExtra("com.raltalin.gotracker.TAG_MAC", macId);
        startActivity(intent);
    }

    private void openLocationDetails(String locationId) {
        Intent intent = new Intent(getActivity(), LocationActivity.class);
        intent.putExtra("com.raltalin.gotracker.LOCATION_IS_NEW", false);
        // The location id arrives as text and is sent as an Integer extra, so "7" becomes 7;
        // non-numeric text would throw here.
        intent.putExtra("com.raltalin.gotracker.LOCATION_ID", Integer.valueOf(locationId));
        startActivity(intent);
    }

    private void showPinOptions(String eventId) {
        // The event id is parsed once, and the same int is captured by every option in the dialog.
        int pinId = Integer.valueOf(eventId);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.main_pin_options);

        // The order of these items must match the switch below: index 0 is notes, 1 is directions,
        // 2 is delete and 3 is cancel, which does nothing.
        CharSequence items[] = {
                getString(R.string.main_notes_option),
                getString(R.string.main_directions_option),
                getString(R.string.main_delete_option),
                getString(R.string.main_cancel_option)
        };

        builder.setItems(items, (dialog, which) -> {
            switch (which) {
                case 0:
                    showNoteDialog(pinId);
                    break;
                case 1:
                    navigateToPin(pinId);
                    break;
                case 2:
                    deletePin(pinId);
                    break;
                case 3:
                    break;
            }
        });

        builder.show();
    }

    private void navigateToPin(int pinId) {
        // The pin is looked up again by id, because it may have been removed since the dialog
        // opened.
        HistoryEventModel historyEventModel = historyEventInteractor.getById(pinId);
        if (historyEventModel == null) {
            Timber.w("Navigate to failed");
            return;
        }

        // Locale.US fixes the decimal point. For example, a latitude of 52.5 formats as 52.500000
        // rather than 52,500000 under a comma locale. The start address is left empty.
        Uri navigationIntentUri = Uri.parse(String.format(Locale.US,
                "http://maps.google.com/maps?daddr=%f,%f&saddr=",
                historyEventModel.getLatitude(),
                historyEventModel.getLongitude()));

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
        // The intent is restricted to the Google Maps app. If no such activity resolves, the user
        // gets a dialog instead of a crash.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(mapIntent);
        }
        else {
            Util.showGoogleMapsAvailableDialog(getActivity());
        }
    }

    private void deletePin(int id) {
        // Every pin change is followed by refreshMap, so the map and the share button reflect the
        // stored state.
        historyEventInteractor.unpinById(id);
        refreshMap();
    }

    private void removeSharedPins(String tagId) {
        // This unpins every pin of the tag with this MAC; refreshMap already updates the share
        // button as well.
        historyEventInteractor.unpinAllByMac(tagId);
        refreshMap();
        updateShareButtonVisibility();
    }

    private void savePinNote(int id, String notes) {
        historyEventInteractor.setNotesById(id, notes);
        refreshMap();
    }

    private void showSharePicker(final List<TagModel> tags) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.main_share_pin_options);

        // The item at index i is the name of tags.get(i), so the selected index picks the matching
        // tag below.
        CharSequence items[] = new CharSequence[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            items[i] = tags.get(i).getName();
        }

        builder.setItems(items, (dialog, which) -> {
            selectedTag = tags.get(which);
            List<HistoryEventModel> tagPoints = new ArrayList<>();
            // Only the events whose MAC equals the selected tag's id are sent. For example, with
            // pins from A, A and B, choosing tag A sends two points.
            for (HistoryEventModel eventModel : historyEvents) {
                if (eventModel.getMac().equals(selectedTag.getId())) {
                    tagPoints.add(eventModel);
                }
            }

            // The dialog is kept in a field so that whichever callback arrives, onSuccess or
            // onError, can dismiss it.
            progressDialog = Util.showLoadingDialog(getActivity());
            shareMapApiInteractor.setPoints(tagPoints);
            // The paging arguments are the tag function's index and the index of the tag's symbol
            // code.
            shareMapApiInteractor.setPaging(selectedTag.getTagFunction().getIndex(), TagSymbol.getIndexByCode(selectedTag.getSymbol()));
            shareMapApiInteractor.start();
        });

        builder.show();
    }

    private void confirmDeleteSharedPins() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.main_delete_shared_pins_title);
        builder.setMessage(R.string.main_delete_shared_pins_text);
        // selectedTag is read when OK is pressed, so this unpins the tag chosen in the most recent
        // share picker.
        builder.setPositiveButton(android.R.string.ok, (dialog, i) -> removeSharedPins(selectedTag.getId()));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    private void showNoteDialog(int pinId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.dialog_edit_note);
        final AlertDialog dlg = builder.create();

        // The dialog is shown before its views are looked up, because an AlertDialog's custom
        // content is only installed once it is created and shown.
        dlg.show();
        TextView dialogTitle = dlg.findViewById(R.id.dialog_title);
        Button dialogOkButton = dlg.findViewById(R.id.dialog_save_button);
        Button dialogCancelButton = dlg.findViewById(R.id.dialog_cancel_button);
        final EditText dialogNoteEditText = dlg.findViewById(R.id.dialog_note_edit_text);
        dialogTitle.setTypeface(typeface);
        dialogOkButton.setTypeface(typeface);
        dialogCancelButton.setTypeface(typeface);
        dialogNoteEditText.setTypeface(typeface);

        // The edit field is prefilled with the pin's stored note. Saving writes the text back and
        // redraws the map.
        dialogNoteEditText.setText(historyEventInteractor.getNotesById(pinId));

        dialogOkButton.setOnClickListener((view) -> {
            savePinNote(pinId, dialogNoteEditText.getText().toString());
            dlg.dismiss();
        });

        dialogCancelButton.setOnClickListener((view) -> dlg.dismiss());
    }

    private void openLocation(LocationModel locationModel) {
        Intent intent = new Intent(getActivity(), LocationActivity.class);
        // A null model opens the location screen in create mode with no id; otherwise it opens
        // that location for editing.
        if(locationModel != null) {
            Timber.v("locationModel.getId()) = " + locationModel.getId());
            intent.putExtra("com.raltalin.gotracker.LOCATION_IS_NEW", false);
            intent.putExtra("com.raltalin.gotracker.LOCATION_ID", locationModel.getId());
        } else {
            intent.putExtra("com.raltalin.gotracker.LOCATION_IS_NEW", true);
        }
        startActivity(intent);
    }

    @Override
    public void onSuccess(InlineResponse200 result) {
        // The loading dialog is dismissed first on every path, including a null result, which
        // shows the warning dialog.
        Util.dismissLoadingDialog(progressDialog);

        if (result == null) {
            Util.showShareMapWarningDialog(getActivity());
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, result.getLink());
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 0 is what onActivityResult matches to start the unpin prompt.
        startActivityForResult(Intent.createChooser(shareIntent, "Share pins via..."), 0);
    }

    @Override
    public void onError(String message) {
        Util.dismissLoadingDialog(progressDialog);
        Util.showShareMapWarningDialog(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the unpin prompt appears after the chooser closes
        // whether or not anything was shared.
        if (requestCode == 0) {
            confirmDeleteSharedPins();
        }
    }

    /**
     * Lists the paired tags in the drawer. It owns its own list, which starts empty, so
     * getItemCount is 0 before the first setTags.
     */
    protected class TagsRecyclerViewAdapter extends RecyclerView.Adapter {
        private List<TagModel> tags = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItemHolder) holder, position);
        }

        public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_nav_drawer_tags, parent, false);
            return new ItemHolder(view);
        }

        public void bindItemHolder(ItemHolder holder, int position) {
            holder.bind(tags.get(position));
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }

        public void setTags(List<TagModel> tags) {
            // The list is copied into the adapter's own list, so later changes to the caller's
            // list do not affect the rows until the next setTags.
            this.tags.clear();
            this.tags.addAll(tags);
        }

        /**
         * Shows one tag's tinted icon, symbol, name and last-seen text; tapping the row opens that
         * tag's details by MAC.
         */
        protected class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TagModel tag;

            @BindView(R.id.main_nav_drawer_tags_item_symbol)
            protected TextView mIconSymbol;
            @BindView(R.id.main_nav_drawer_tags_item_icon_background)
            protected ImageView mIconBackground;
            @BindView(R.id.main_nav_drawer_tags_item_name)
            protected TextView mName;
            @BindView(R.id.main_nav_drawer_tags_item_description)
            protected TextView mDescription;

            public ItemHolder(View itemView) {
                super(itemView);
                // Each holder loads its three fonts from assets when it is created, not on bind.
                itemView.setOnClickListener(this);
                ButterKnife.bind(this, itemView);
                Typeface typefaceSymbol = Typeface.createFromAsset(itemView.getContext().getAssets(), "go-tracker.ttf");
                mIconSymbol.setTypeface(typefaceSymbol);

                Typeface typefaceName = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Bold.otf");
                mName.setTypeface(typefaceName);

                Typeface typefaceDescription = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
                mDescription.setTypeface(typefaceDescription);
            }

            public void bind(TagModel tag) {
                this.tag = tag;

                setIcon(this.tag.getTagFunction().getIconRes(),
                        this.tag.getTagFunction().getColorRes(),
                        this.tag.getSymbol());

                mName.setText(this.tag.getName());
                String description = null;
                // With no location, the text is the tag's own date in relative form. Otherwise it
                // is the place, a comma and space, then the location's date in relative form.
                if(this.tag.getLocation() == null) {
                    description = Util.formatRelativeDateTime(getActivity(), this.tag.getDate());
                } else {
                    description = this.tag.getPlace() + ", " +  Util.formatRelativeDateTime(
                    getActivity(),
                    this.tag.getLocation().getDate());
                }

                mDescription.setText(description);
            }

            @Override
            public void onClick(View v) {
                openTagDetails(tag.getId());
            }

            private void setIcon(int shapeId, int colorId, String symbol) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), shapeId);
                // mutate gives this drawable its own state, so the colour filter tints only this
                // row and not other users of the same resource.
                drawable.mutate().setColorFilter(ContextCompat.getColor(getActivity(), colorId), PorterDuff.Mode.SRC_ATOP);
                mIconBackground.setImageDrawable(drawable);
                mIconSymbol.setText(symbol);
            }
        }
    }

    /**
     * Lists the saved locations in the drawer. Unlike the tags adapter, it keeps the caller's list
     * by reference, so setLocations swaps that reference.
     */
    protected class LocationsRecyclerViewAdapter extends RecyclerView.Adapter {

        private List<LocationModel> locations;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItemHolder) holder, position);
        }

        public LocationsRecyclerViewAdapter(List<LocationModel> locations) {
            this.locations = locations;
        }

        public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_nav_drawer_locations, parent, false);
            return new ItemHolder(view);
        }

        public void bindItemHolder(ItemHolder holder, int position) {
            holder.bind(locations.get(position));
        }

        public void setLocations(List<LocationModel> locations) {
            this.locations = locations;
        }


        @Override
        public int getItemCount() {
            return locations.size();
        }

        /**
         * Shows one location's coloured icon and name; tapping the row opens that location for
         * editing.
         */
        protected class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            @BindView(R.id.main_nav_drawer_locations_item_icon)
            protected ImageView mIcon;
            @BindView(R.id.main_nav_drawer_locations_item_name)
            protected TextView mName;

            private LocationModel location;

            public ItemHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                ButterKnife.bind(this, itemView);

                Typeface typefaceName = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Bold.otf");
                mName.setTypeface(typefaceName);
            }

            public void bind(LocationModel locationItem) {
                this.location = locationItem;
                mName.setText(this.location.getName());
                loadIcon();
            }

            @Override
            public void onClick(View v) {
                openLocation(location);
            }

            private void loadIcon() {
                // The icon bitmap is built in the location's colour and wrapped in a drawable for
                // the image view.
                Bitmap bitmap = IconMaker.createMaskedSmallTagIcon(
                      getActivity().getApplication().getApplicationContext(),
                      location.getColor().getColorRes(),
                      "");

                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                mIcon.setImageDrawable(drawable);
            }
        }
    }

    public boolean isDrawerOpen() {
        // Before the views are bound, the drawer counts as closed.
        if (mDrawerLayout == null) return false;
        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        // Before the views are bound there is no drawer, so there is nothing to close.
        if (mDrawerLayout == null) return;
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }
}

/*
 * Drives the screen that creates or edits one saved location: it reads from the hosting activity's
 * intent whether the location is new and which id it has, loads the stored model when the screen
 * starts, and lets the user pick a point on a map, a name and one of six colors before saving. The
 * model being edited lives in the location field, which stays null until a stored record is found
 * or the map is tapped; the save button is enabled only while that field is set and the name is
 * non-empty. A Realm instance is opened in onStart, handed to the interactor before any load or
 * save, and closed in onStop. Map work goes through a MapHelper that is rebuilt on each start, and
 * its two callbacks feed map taps and address strings back into this fragment.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dd.ShadowLayout;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.interactors.LocationInteractor;
import com.raltalin.gotracker.domain.interactors.impl.LocationInteractorImpl;
import com.raltalin.gotracker.domain.model.LocationColor;
import com.raltalin.gotracker.domain.model.LocationModel;
import com.raltalin.gotracker.presentation.services.GoTrackerService;
import com.raltalin.gotracker.presentation.ui.tools.map.MapHelper;
import com.raltalin.gotracker.presentation.ui.utils.Util;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;


public class LocationFragment extends Fragment
{

    @SuppressWarnings("unused")
    private static final String TAG = LocationFragment.class.getSimpleName();

    private static final LocationColor DEFAULT_COLOR = LocationColor.RED;
    /**
     * Maps each color swatch view id to the color it selects. Only the six ids added in the static
     * block below have entries, so getColorForId returns null for any other view.
     */
    private static final HashMap<Integer, LocationColor> COLOR_BY_ID = new HashMap<>();

    static
    {
        COLOR_BY_ID.put(R.id.location_color_blue, LocationColor.BLUE);
        COLOR_BY_ID.put(R.id.location_color_red, LocationColor.RED);
        COLOR_BY_ID.put(R.id.location_color_green, LocationColor.GREEN);
        COLOR_BY_ID.put(R.id.location_color_yellow, LocationColor.YELLOW);
        COLOR_BY_ID.put(R.id.location_color_light_green, LocationColor.LIGHT_GREEN);
        COLOR_BY_ID.put(R.id.location_color_beige, LocationColor.BEIGE);
    }

    @BindView(R.id.location_toolbar_title)
    protected TextView mToolbarTitle;

    @BindView(R.id.location_name_title)
    protected TextView mNameTitle;

    @BindView(R.id.location_name_et)
    protected TextView mName;

    @BindView(R.id.location_color_title)
    protected TextView mColorTitle;

    @BindView(R.id.location_save_button)
    protected TextView mSaveButton;

    @BindView(R.id.location_geocoder_tv)
    protected TextView mGeocoderTextView;

    @BindView(R.id.location_button_save_shadow)
    protected ShadowLayout mSaveButtonShadow;

    @BindView(R.id.location_color_blue)
    protected LinearLayout mColorBlue;

    @BindView(R.id.location_color_red)
    protected LinearLayout mColorRed;

    @BindView(R.id.location_color_green)
    protected LinearLayout mColorGreen;

    @BindView(R.id.location_color_yellow)
    protected LinearLayout mColorYellow;

    @BindView(R.id.location_color_light_green)
    protected LinearLayout mColorLightGreen;

    @BindView(R.id.location_color_beige)
    protected LinearLayout mColorBeige;

    /**
     * The model being edited. It is null until a stored location loads or the map is tapped, and
     * every later edit (color, name, address) is written onto it.
     */
    private LocationModel location;
    /**
     * Starts as red and changes whenever a swatch is applied or a stored location is loaded.
     * Models created from map taps take whatever color this holds at that moment.
     */
    private LocationColor selectedColor = DEFAULT_COLOR;
    /**
     * True when the intent asks for a new location. It is also set to true when the requested
     * stored location cannot be found.
     */
    private boolean isNew;
    /**
     * -1 tells saveLocation to add rather than update. Otherwise it holds the id read from the
     * intent, later replaced by the loaded model's id.
     */
    private int locationId;
    private MapHelper mapHelper;
    private SupportMapFragment mapFragment;
    private Realm realm;
    private LocationInteractor locationInteractor;

    public static LocationFragment newInstance()
    {
        return new LocationFragment();
    }

    @OnClick(R.id.location_color_blue)
    protected void onBlueButtonPress(View v)
    {
        onColorSelected(v);
    }

    @OnClick(R.id.location_color_red)
    protected void onRedButtonPress(View v)
    {
        onColorSelected(v);
    }

    @OnClick(R.id.location_color_green)
    protected void onGreenButtonPress(View v)
    {
        onColorSelected(v);
    }

    @OnClick(R.id.location_color_yellow)
    protected void onYellowButtonPress(View v)
    {
        onColorSelected(v);
    }

    @OnClick(R.id.location_color_light_green)
    protected void onLightGreenButtonPress(View v)
    {
        onColorSelected(v);
    }

    @OnClick(R.id.location_color_beige)
    protected void onBeigeButtonPress(View v)
    {
        onColorSelected(v);
    }

    @OnClick(R.id.location_toolbar_back_button)
    protected void backPressed()
    {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.location_save_button)
    protected void onSaveButtonPressed()
    {
        saveLocation();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to false, so an intent without it opens an existing location.
        isNew = getActivity().getIntent().getBooleanExtra("com.raltalin.gotracker.LOCATION_IS_NEW", false);
        if(!isNew)
        {
            // If the id extra is missing, the id defaults to 0.
            locationId = getActivity().getIntent().getIntExtra("com.raltalin.gotracker.LOCATION_ID", 0);
        }
        else
        {
            // -1 is the value saveLocation checks when it chooses between add and update.
            locationId = -1;
        }
        // The interactor is created here but receives its Realm only in onStart, so it must not be
        // used before the first start.
        locationInteractor = new LocationInteractorImpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        ButterKnife.bind(this, view);

        Typeface mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
        Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Bold.otf");
        mToolbarTitle.setTypeface(mediumFont);
        mNameTitle.setTypeface(boldFont);
        mName.setTypeface(mediumFont);
        mColorTitle.setTypeface(boldFont);
        mSaveButton.setTypeface(mediumFont);
        mGeocoderTextView.setTypeface(mediumFont);
        return view;
    }

    /**
     * Each start opens a fresh Realm and passes it to the interactor before loadLocation reads
     * from it. onStop closes it, so the interactor has no open Realm between a stop and the next
     * start.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        realm = Realm.getDefaultInstance();
        locationInteractor.setRealm(realm);
        loadLocation();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // loadLocation calls setupMap on every path during onStart, so mapHelper is set whenever
        // the fragment has started.
        mapHelper.stopLocationUpdates();
        realm.close();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        final FragmentManager fragmentManager = getChildFragmentManager();
        // Reuses a map fragment the child fragment manager already holds, and creates and attaches
        // one only when none is found. checkMapsAndInit later calls getMapAsync on this instance
        // during onStart.
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.location_map_fragment);
        if(mapFragment == null)
        {
            mapFragment = SupportMapFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.location_map_fragment, mapFragment).commit();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        try
        {
            // Sets the support Fragment's private mChildFragmentManager field to null by
            // reflection after detaching. If the field does not exist or cannot be accessed, the
            // checked exception is rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        }

        catch(NoSuchFieldException e)
        {
            throw new RuntimeException(e);
        }

        catch(IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }

    public MapHelper getMapHelper()
    {
        return mapHelper;
    }

    private void setupMap()
    {
        // setupMap runs on every start, so location updates from the previous start's helper are
        // stopped before that helper is replaced.
        if(mapHelper != null)
        {
            mapHelper.stopLocationUpdates();
        }
        // The first callback turns a map tap into a new model. The second shows the address string
        // in the address field and, if a model exists, stores the address on it.
        mapHelper = new MapHelper((AppCompatActivity) getActivity(), latLng -> onMapClick(latLng), address -> {
            mGeocoderTextView.setText(address);
            if(location != null)
            {
                location.setAddress(address);
            }
        });
        mapHelper.setMapClickEnabled(true);
        mapHelper.setMarkerClickEnabled(false);
        mapHelper.setTagMarkerAction(null);
        mapHelper.setMyLocationEnabled(true);
        // Auto-centering is enabled only for new locations.
        if(isNew)
        {
            mapHelper.setAutoCenter(true);
        }
        else
        {
            mapHelper.setAutoCenter(false);
        }

        // This runs after the helper is fully configured because initMap passes this helper to
        // getMapAsync.
        checkMapsAndInit();
        if(location != null)
        {
            // For a location that already exists, its marker is drawn once the helper's map-ready
            // action runs, not immediately.
            mapHelper.setMapReadyAction(() -> refreshMarker());
        }
    }

    private void onMapClick(LatLng latLng)
    {
        // Each tap builds a fresh model instead of moving the old one. The model takes the current
        // address text, the current name text, the current time and the selected color, and keeps
        // locationId, so -1 still means add.
        location = new LocationModel(locationId, latLng.longitude, latLng.latitude, mGeocoderTextView.getText().toString(), mName.getText().toString(), new Date(), selectedColor.toString());
        mapHelper.showLocation(location);
        // For a new place, a tap is what first makes location non-null, so the save button state
        // is checked again here.
        updateSaveButton(mName);
    }

    private void refreshMarker()
    {
        mapHelper.showLocation(location);
    }

    private void loadLocation()
    {
        if(!isNew)
        {
            LocationModel stored = locationInteractor.getById(locationId);
            // Edits go to a new LocationModel built from the stored one, not to the stored object
            // returned by the interactor.
            location = stored == null ? null : new LocationModel(stored);
            if(location != null)
            {
                mName.setText(location.getName());
                // The stored color becomes the selection before the swatches are reset, and
                // selectColorView below highlights it.
                selectedColor = location.getColor();
                locationId = location.getId();
                mGeocoderTextView.setText(location.getAddress());
                resetColorViews();
                setupMap();
            }
            else
            {
                // The stored location is gone, so the screen places a new one.
                isNew = true;
                setupMap();
            }

        }
        else
        {
            setupMap();
        }
        // These listeners are attached again on every start. Pressing search on the address field
        // asks the helper to geocode the typed text. Returning false leaves the default handling
        // of the action in place.
        mGeocoderTextView.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                mapHelper.searchAddress(true, null, mGeocoderTextView.getText().toString());
            }
            return false;
        });
        mName.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The name reaches the model only on Done. saveLocation copies the field's text
                // again anyway, so a name typed without pressing Done is still saved.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    updateSaveButton(v);
                    if(location != null)
                    {
                        location.setName(v.getText().toString());
                    }
                }
                return false;
            }
        });
        // Highlights whichever swatch matches selectedColor, which is red unless a stored location
        // supplied another color.
        selectColorView();
        updateSaveButton(mName);

    }

    private void updateSaveButton(TextView v)
    {
        // Example: with the name "Home" typed but no map tap yet, location is null, so the button
        // stays disabled and its shadow is shown at half opacity.
        if(v.getText().length() > 0 && location != null)
        {
            mSaveButton.setEnabled(true);
            mSaveButtonShadow.setAlpha(1f);
        }
        else
        {
            mSaveButton.setEnabled(false);
            mSaveButtonShadow.setAlpha(0.5f);
        }
    }

    @SuppressWarnings("deprecation")
    private void selectColorView()
    {
        // Every constant has its own case. The default branch falls back to the red swatch.
        switch(selectedColor)
        {
            case RED:
                applySelectedColor(mColorRed);
                break;
            case BLUE:
                applySelectedColor(mColorBlue);
                break;
            case GREEN:
                applySelectedColor(mColorGreen);
                break;
            case LIGHT_GREEN:
                applySelectedColor(mColorLightGreen);
                break;
            case BEIGE:
                applySelectedColor(mColorBeige);
                break;
            case YELLOW:
                applySelectedColor(mColorYellow);
                break;
            default:
                applySelectedColor(mColorRed);
                break;

        }
    }

    private void initMap()
    {
        mapFragment.getMapAsync(mapHelper);
    }

    private void checkMapsAndInit()
    {
        // When Util.isGoogleMapsInstalled reports false, the helper is never given to the map
        // fragment and a warning dialog is shown instead. When a map is already attached,
        // getMapAsync is not requested again.
        if(Util.isGoogleMapsInstalled(getActivity().getApplicationContext()))
        {
            // Yes, maps are installed
            if(mapHelper.getMap() == null)
            {
                // Attach the map helper to the map fragment
                initMap();
            }
        }
        else
        {
            // Maps are not available
            showMapsWarning();
        }
    }

    private void showMapsWarning()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.warning_install_maps);
        // The dialog is not cancelable and has no buttons, so pressing back does not dismiss it.
        builder.setCancelable(false);
        builder.create().show();
    }

    private LocationColor getColorForId(int id)
    {
        return COLOR_BY_ID.get(id);
    }

    private void onColorSelected(View v)
    {
        // The highlight is applied first, so selectedColor changes even when no model exists yet.
        // When a model exists, its color is changed and the marker is drawn again in the new
        // color.
        LocationColor color = applySelectedColor(v);
        if(location != null)
        {
            location.setColor(color);
            mapHelper.showLocation(location);
        }
    }

    @SuppressWarnings("deprecation")
    private LocationColor applySelectedColor(View v)
    {
        // Every swatch is first reset to its plain fill and frame margin. Only the chosen swatch
        // then loses its margin and gets the gray frame drawable with its color added through
        // DST_OVER, so exactly one swatch looks selected.
        resetColorViews();
        // remove the frame margin of the selected item
        setColorViewMargin(v, 0);
        // set selected color item background
        LocationColor selectedColor = getColorForId(v.getId());
        final Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.background_frame_gray);
        // DST_OVER draws the drawable's own pixels over the tint color, so the frame stays visible
        // on top of the fill.
        d.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), selectedColor.getColorRes()), PorterDuff.Mode.DST_OVER));
        v.setBackground(d);
        // select color
        this.selectedColor = selectedColor;
        return selectedColor;
    }

    private void resetColorViews()
    {
        // All six swatches are reset. The order does not matter because each one is handled on its
        // own.
        View[] colorViews = {mColorBlue, mColorRed, mColorGreen, mColorYellow, mColorLightGreen, mColorBeige};
        for(View v : colorViews)
        {
            resetColorView(v);
        }
    }

    private void setColorViewMargin(View v, int dp)
    {
        final float scale = getResources().getDisplayMetrics().density;
        // New params are built on every call, so each swatch ends up at full size with weight 1.
        // The given value becomes both its top and bottom margin and is passed straight to
        // setMargins, which takes pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1f;
        params.setMargins(0, dp, 0, dp);
        v.setLayoutParams(params);
    }

    private void resetColorView(View v)
    {
        applyColorBackground(v);
        applyFrameWidth(v);
    }

    public void applyColorBackground(View v)
    {
        // Fills the swatch with the color resource of the color mapped to its view id.
        v.setBackgroundColor(ContextCompat.getColor(getActivity(), getColorForId(v.getId()).getColorRes()));
    }

    private void applyFrameWidth(View v)
    {
        // set the frame margin of an unselected item
        int frameWidth2x2 = (int) getResources().getDimension(R.dimen.background_frame_gray_frame_width);
        // The frame width dimension is truncated to whole pixels by the int cast and used as the
        // unselected swatch's top and bottom margin.
        setColorViewMargin(v, frameWidth2x2);
    }

    private void saveLocation()
    {
        // Nothing happens until a model exists. The save button is disabled in that case as well.
        if(location != null)
        {
            // Both branches take the name from the text field at save time. Only the id sentinel
            // decides whether the model is added or updated.
            if(locationId == -1)
            {
                location.setName(mName.getText().toString());
                locationInteractor.add(location);
            }
            else
            {
                location.setName(mName.getText().toString());
                locationInteractor.update(location);
            }
            // After either write, geofences are refreshed and the hosting activity finishes, which
            // closes the screen.
            GoTrackerService.refreshGeofences();
            getActivity().finish();
        }
    }

}

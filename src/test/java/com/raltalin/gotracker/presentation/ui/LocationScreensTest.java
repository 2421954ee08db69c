/*
 * Robolectric tests of the saved-location screens: the list in AllLocationsActivity and the place
 * editor, which is a LocationFragment inside LocationActivity. Every test works on the
 * application's default Realm through one LocationInteractorImpl, opened in setUp and closed in
 * tearDown, so the rows written by save are what the screens read. GoTrackerService is created
 * beside the screens the way the application starts it. Positions are fed through the shadow
 * LocationManager, and the started-service queue then shows whether a geofence transition was set
 * off. In openLocation the order matters: the position is set, the service started and the
 * geocoder primed before the activity is built.
 */
package com.raltalin.gotracker.presentation.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.raltalin.gotracker.DeviceGeocoder;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.interactors.impl.LocationInteractorImpl;
import com.raltalin.gotracker.domain.model.LocationColor;
import com.raltalin.gotracker.domain.model.LocationModel;
import com.raltalin.gotracker.presentation.services.GeofenceTransitionService;
import com.raltalin.gotracker.presentation.services.GoTrackerService;
import com.raltalin.gotracker.presentation.ui.activities.AllLocationsActivity;
import com.raltalin.gotracker.presentation.ui.activities.LocationActivity;
import com.raltalin.gotracker.presentation.ui.fragments.LocationFragment;
import com.raltalin.gotracker.presentation.ui.tools.geolocation.FusedLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.List;

import butterknife.internal.DebouncingOnClickListener;
import io.realm.Realm;

import static com.raltalin.gotracker.TestUtil.await;
import static com.raltalin.gotracker.TestUtil.installMapsApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class LocationScreensTest {

    /**
     * Intent extra that tells LocationActivity it is adding a location; the id of a location to
     * edit goes under the LOCATION_ID key instead.
     */
    private static final String IS_NEW = "com.raltalin.gotracker.LOCATION_IS_NEW";
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationInteractorImpl locations = new LocationInteractorImpl();
    private Realm realm;

    @Before public void setUp() {
        // The FusedLocation singleton is cleared so that each test's service and screens build it
        // afresh.
        ReflectionHelpers.setStaticField(FusedLocation.class, "instance", null);
        // ButterKnife turns clicks back on through the main looper, which the last test left unrun.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        realm = Realm.getDefaultInstance();
        locations.setRealm(realm);
    }

    @After public void tearDown() {
        realm.close();
    }

    /**
     * Stores a named location and returns the id read from the model after add. LocationModel
     * takes the longitude before the latitude, so save("Home", 50.45, 30.52, ...) stores latitude
     * 50.45, longitude 30.52 and the address "Street Home".
     */
    private int save(String name, double lat, double lng, LocationColor color) {
        LocationModel model = new LocationModel(0, lng, lat, "Street " + name, name, new Date(), color.toString());
        locations.add(model);
        return model.getId();
    }

    /** A fix at the place; the geofences are checked against it. */
    private void fixAt(double lat, double lng, boolean simulate) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With simulate, the position goes to the registered listeners; otherwise it is only set
        // as GPS's last known location, for code that asks for it later.
        if (simulate)
            shadowOf(manager).simulateLocation(fix);
        else
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Idling runs what the listeners posted, the geofence checks among it, before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service runs beside every screen, as the application starts it. */
    private void startService() {
        Robolectric.buildService(GoTrackerService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // Services queued during start-up are cleared, so a later getNextStartedService sees only
        // what the test itself set off.
        shadowOf(app).clearStartedServices();
    }

    @Test public void allLocationsListsOpensAndDeletesWithItsGeofence() {
        save("Home", 50.45, 30.52, LocationColor.BLUE);
        int work = save("Work", 50.46, 30.53, LocationColor.GREEN);
        // A tag's last place is stored without a name and is no saved location.
        locations.add(new LocationModel(0, 30.0, 50.0, "Kyiv", null, new Date(), LocationColor.GRAY.toString()));
        startService();
        AllLocationsActivity activity = Robolectric.setupActivity(AllLocationsActivity.class);
        RecyclerView list = activity.findViewById(R.id.all_locations_location_recycler);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the two named locations become rows; the unnamed tag place is left out.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Work", ((TextView) row.findViewById(R.id.all_locations_locations_item_name)).getText().toString());
        // Row 1 is Work, and its colour icon is a bitmap.
        assertTrue(((ImageView) row.findViewById(R.id.all_locations_item_icon)).getDrawable() instanceof BitmapDrawable);

        // The add button opens an empty editor, while a row click opens the editor on that row's
        // id.
        activity.findViewById(R.id.all_locations_toolbar_add_location_button).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra(IS_NEW, false));
        row.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertFalse(edit.getBooleanExtra(IS_NEW, true));
        assertEquals(work, edit.getIntExtra("com.raltalin.gotracker.LOCATION_ID", -1));

        // A long click asks for confirmation; idling shows the dialog, and its positive button
        // deletes the row.
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        // getAll also leaves out the unnamed place, so Home is all that remains.
        assertEquals(1, locations.getAll().size());
        assertEquals("Home", locations.getAll().get(0).getName());
        // Its geofence went with it: a fix there starts no transition.
        fixAt(50.46, 30.53, true);
        // startService cleared the queue, so null here means nothing has been started since.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Builds the editor for the given intent. The phone's last known position is set first and the
     * service started, then the geocoder is primed with the line and coordinates a lookup should
     * give. The fragment in fragment_container is returned after the main looper has run the
     * start-up work.
     */
    private LocationFragment openLocation(Intent intent, String line, double lat, double lng) {
        installMapsApp();
        // The phone is at 50.45, 30.52.
        fixAt(50.45, 30.52, false);
        startService();
        DeviceGeocoder.answer(line, lat, lng);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (LocationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Taps the middle of the fragment's map view: a down, then an up 50 ms later.
     */
    private static void tapMap(LocationFragment fragment) {
        View map = ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.location_map_fragment)).getView();
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
    }

    @Test public void aNewLocationIsPlacedByATapNamedColouredAndSavedWithItsGeofence() throws Exception {
        LocationFragment fragment = openLocation(new Intent(app, LocationActivity.class).putExtra(IS_NEW, true), "Khreshchatyk 1", 0, 0);
        View root = fragment.getView();
        TextView addressView = root.findViewById(R.id.location_geocoder_tv);
        // The map centres on the phone; a tap there places the location.
        tapMap(fragment);
        // The address comes from the geocoder, whose coordinates were primed as 0, 0. The saved
        // latitude 50.45 and longitude 30.52 are the phone's position, where the centred map put
        // the tap.
        await(() -> "Khreshchatyk 1".equals(addressView.getText().toString()));
        TextView name = root.findViewById(R.id.location_name_et);
        name.setText("Office");
        // The done action commits the typed name.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        root.findViewById(R.id.location_color_green).performClick();
        // The colour pick needs an idle before the save button's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView save = root.findViewById(R.id.location_save_button);
        assertTrue(save.isEnabled());
        save.performClick();

        List<LocationModel> all = locations.getAll();
        assertEquals(1, all.size());
        LocationModel saved = all.get(0);
        assertEquals("Office", saved.getName());
        assertEquals(LocationColor.GREEN, saved.getColor());
        assertEquals("Khreshchatyk 1", saved.getAddress());
        assertEquals(50.45, saved.getLatitude(), 1e-6);
        assertEquals(30.52, saved.getLongtitude(), 1e-6);
        // Saving closes the editor.
        assertTrue(fragment.getActivity().isFinishing());
        // The geofences were refreshed: the new one tells at once that the phone is inside.
        assertEquals(GeofenceTransitionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test public void editingShowsTheStoredLocationAndASearchMovesIt() throws Exception {
        // Stored as Home, beige, at 50.40, 30.50 with the address "Street Home"; a lookup is
        // primed to answer "Podil 5" at 50.47, 30.51.
        int id = save("Home", 50.40, 30.50, LocationColor.BEIGE);
        LocationFragment fragment = openLocation(new Intent(app, LocationActivity.class).putExtra("com.raltalin.gotracker.LOCATION_ID", id),
                "Podil 5", 50.47, 30.51);
        View root = fragment.getView();
        TextView addressView = root.findViewById(R.id.location_geocoder_tv);
        assertEquals("Home", ((TextView) root.findViewById(R.id.location_name_et)).getText().toString());
        assertEquals("Street Home", addressView.getText().toString());
        // Only the stored colour's swatch is framed; the map shows the stored place.
        assertFalse(root.findViewById(R.id.location_color_beige).getBackground() instanceof ColorDrawable);
        assertTrue(root.findViewById(R.id.location_color_red).getBackground() instanceof ColorDrawable);
        LatLng shown = fragment.getMapHelper().getMap().getCameraPosition().target;
        assertEquals(50.40, shown.latitude, 1e-6);
        assertEquals(30.50, shown.longitude, 1e-6);

        // A search, not a tap, moves the place this time, so the saved latitude 50.47 is the
        // geocoder's.
        addressView.setText("Podil");
        addressView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> "Podil 5".equals(addressView.getText().toString()));
        root.findViewById(R.id.location_save_button).performClick();
        // Still one row: the edit changed the stored location in place and kept its name and
        // colour.
        assertEquals(1, locations.getAll().size());
        LocationModel saved = locations.getById(id);
        assertEquals("Home", saved.getName());
        assertEquals(LocationColor.BEIGE, saved.getColor());
        assertEquals(50.47, saved.getLatitude(), 1e-9);
        assertEquals("Podil 5", saved.getAddress());
    }

    @Test public void aLocationNoLongerStoredOpensToBePlacedAnew() throws Exception {
        // Id 7 is not in Realm, so the editor opens blank. A tap places it at the phone's 50.45,
        // and saving stores it under id 7.
        LocationFragment fragment = openLocation(new Intent(app, LocationActivity.class).putExtra("com.raltalin.gotracker.LOCATION_ID", 7),
                "Khreshchatyk 1", 0, 0);
        View root = fragment.getView();
        tapMap(fragment);
        TextView name = root.findViewById(R.id.location_name_et);
        name.setText("Office");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        root.findViewById(R.id.location_save_button).performClick();
        assertEquals("Office", locations.getById(7).getName());
        assertEquals(50.45, locations.getById(7).getLatitude(), 1e-6);
    }

    /**
     * Either half alone keeps save disabled: first a name with no place, then a place with the
     * name emptied.
     */
    @Test public void saveStaysDisabledWithoutANameOrAPlace() throws Exception {
        LocationFragment fragment = openLocation(new Intent(app, LocationActivity.class).putExtra(IS_NEW, true), "Khreshchatyk 1", 0, 0);
        View root = fragment.getView();
        TextView name = root.findViewById(R.id.location_name_et);
        TextView save = root.findViewById(R.id.location_save_button);
        name.setText("Office");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(save.isEnabled());
        name.setText("");
        tapMap(fragment);
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(save.isEnabled());
        // A disabled save also dims its shadow to half opacity.
        assertEquals(0.5f, root.findViewById(R.id.location_button_save_shadow).getAlpha(), 0);
    }
}

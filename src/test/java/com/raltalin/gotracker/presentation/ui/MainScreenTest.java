/*
 * Robolectric tests of MainActivity's MainFragment. They cover the privacy consent dialog, the
 * navigation drawer, and the map markers for tags, saved locations and history pins. They also
 * cover sharing a tag's pins through a ShareMapServer, the home icon driven by geofence
 * transitions, and the about and terms screens. Data is seeded straight into the default Realm
 * through the three interactors bound in setUp, and start then binds GoTrackerService and builds
 * the activity, so the screen reads what seed wrote. Intents come from the application's
 * started-activity queue and dialogs from ShadowDialog's latest one, and the main looper is idled
 * after every click or position. tearDown stops the server, takes the activity down and closes the
 * Realm, in that order.
 */
package com.raltalin.gotracker.presentation.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.api.api.DefaultApi;
import com.raltalin.gotracker.domain.interactors.impl.HistoryEventInteractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.LocationInteractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.TagSetupInteractorImpl;
import com.raltalin.gotracker.domain.model.AlarmType;
import com.raltalin.gotracker.domain.model.HistoryEventModel;
import com.raltalin.gotracker.domain.model.LocationColor;
import com.raltalin.gotracker.domain.model.LocationModel;
import com.raltalin.gotracker.domain.model.PinType;
import com.raltalin.gotracker.domain.model.TagFunction;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.domain.model.TagSymbol;
import com.raltalin.gotracker.presentation.services.GeofenceTransitionService;
import com.raltalin.gotracker.presentation.services.GoTrackerService;
import com.raltalin.gotracker.presentation.ui.activities.AboutActivity;
import com.raltalin.gotracker.presentation.ui.activities.AllLocationsActivity;
import com.raltalin.gotracker.presentation.ui.activities.ContractActivity;
import com.raltalin.gotracker.presentation.ui.activities.LocationActivity;
import com.raltalin.gotracker.presentation.ui.activities.MainActivity;
import com.raltalin.gotracker.presentation.ui.activities.MyTagsSetupActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagDetailsActivity;
import com.raltalin.gotracker.presentation.ui.activities.TermsAndConditionsActivity;
import com.raltalin.gotracker.presentation.ui.fragments.MainFragment;
import com.raltalin.gotracker.presentation.ui.tools.geolocation.FusedLocation;
import com.raltalin.gotracker.presentation.ui.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import butterknife.internal.DebouncingOnClickListener;
import io.realm.Realm;
import sharemap.ShareMapServer;

import static com.raltalin.gotracker.TestUtil.await;
import static com.raltalin.gotracker.TestUtil.installMapsApp;
import static com.raltalin.gotracker.TestUtil.bindService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * MACs of the two seeded tags: Keys uses the first and Car the second.
     */
    private static final String KEYS = "AA:BB:CC:DD:EE:01", CAR = "AA:BB:CC:DD:EE:02";
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final TagSetupInteractorImpl tags = new TagSetupInteractorImpl();
    private final LocationInteractorImpl locations = new LocationInteractorImpl();
    private final HistoryEventInteractorImpl history = new HistoryEventInteractorImpl();
    /**
     * Three hours before the test starts; the tags' places carry this time, which the drawer shows
     * relative to now.
     */
    private final Date placeDate = new Date(System.currentTimeMillis() - 3 * 3600 * 1000L);
    /**
     * Time stamp for fix; each call moves it on by 5 s, so every position is newer than the one
     * before.
     */
    private long clock = System.currentTimeMillis();
    private Realm realm;
    /**
     * Set by start, so tearDown can take the activity down when a test left it up.
     */
    private ActivityController<MainActivity> controller;

    @Before public void setUp() {
        ReflectionHelpers.setStaticField(FusedLocation.class, "instance", null);
        // Static state in FusedLocation and GoTrackerService would otherwise carry over from one
        // test to the next.
        ReflectionHelpers.setStaticField(GoTrackerService.class, "homeState", null);
        // ButterKnife's click debounce is switched back on, since an earlier test may have left
        // its re-enabling posted and unrun.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Bluetooth reads as on and consent is stored, so the privacy dialog stays away unless a
        // test clears the preferences.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        installMapsApp();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("gotracker_gdpr_update", true).commit();
        realm = Realm.getDefaultInstance();
        tags.setRealm(realm);
        locations.setRealm(realm);
        history.setRealm(realm);
    }

    @After public void tearDown() {
        if (server != null)
            server.stop();
        if (controller != null)
            controller.pause().stop().destroy();
        realm.close();
    }

    /**
     * Stores a paired tag with its place. The tag's LocationModel is keyed by the MAC's hashCode,
     * so the two tags' places get different ids. It has no name, so it counts as no saved location
     * and stays out of the drawer's location list.
     */
    private void tag(String mac, String name, TagFunction function, TagSymbol symbol, double lat, double lng, String place) {
        TagModel tag = new TagModel(mac, true, function);
        tag.setName(name);
        tag.setSymbol(symbol.getCode());
        tag.setPlace(place);
        tag.setDate(placeDate);
        tag.setLocation(new LocationModel(mac.hashCode(), lng, lat, place, null, placeDate, LocationColor.GRAY.toString()));
        tags.update(tag);
    }

    private void pin(String mac, double lat, double lng, String notes, boolean visible) {
        // Every pin is a lost-alarm last pin stamped now; visible false stands for a pin that has
        // been unpinned.
        history.add(new HistoryEventModel(0, mac, AlarmType.IS_LOST, new Date(), lat, lng, PinType.LAST_PIN, notes, visible));
    }

    /** Two paired tags, a saved location and three pins on the map (a fourth was unpinned). */
    private int seed() {
        // Keys is at 50.45, 30.52 with two visible pins, one of them noted. Car is at 50.46, 30.50
        // with one visible pin and one hidden. Home is at 50.44, 30.54, and its id is returned.
        tag(KEYS, "Keys", TagFunction.PARKING, TagSymbol.KEY, 50.45, 30.52, "Podil");
        tag(CAR, "Car", TagFunction.ANTILOST, TagSymbol.CAR, 50.46, 30.50, "Obolon");
        LocationModel home = new LocationModel(0, 30.54, 50.44, "Street 1", "Home", new Date(), LocationColor.BLUE.toString());
        locations.add(home);
        pin(KEYS, 50.47, 30.56, "By the bench", true);
        pin(KEYS, 50.48, 30.57, null, true);
        pin(CAR, 50.43, 30.49, null, true);
        pin(CAR, 50.42, 30.48, null, false);
        return home.getId();
    }

    /** A phone fix, as the location provider delivers it. */
    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        // Each call stamps the position 5000 ms after the last, and the elapsed-realtime stamp is
        // that same count of milliseconds expressed in nanoseconds.
        location.setTime(clock += 5000);
        location.setElapsedRealtimeNanos(clock * 1000000);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service runs beside the screen, as the application starts it, and the screen binds it as the system would. */
    private MainFragment start() {
        GoTrackerService service = bindService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Activities started while the screen came up are cleared, so nextStarted sees only what
        // the test's clicks start.
        shadowOf(app).clearNextStartedActivities();
        return (MainFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Takes the next activity the application started, checks that it is the given screen and
     * returns the intent for its extras.
     */
    private Intent nextStarted(Class<? extends Activity> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static AlertDialog dialog() {
        // The most recently shown dialog; a test expecting no new dialog compares it with
        // assertSame.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void chooseItem(int which) {
        // Clicks the list item at that position, with the position also as its id, as a tap in a
        // list dialog would. The looper is then idled so the item's action has run.
        dialog().getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(AlertDialog dialog) {
        // The title view of an appcompat AlertDialog.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The display draws frames as time passes, which runs the drawer's slide. */
    private void frames() {
        // Ten frames on a 480 by 800 bitmap, 100 ms of looper time apart. Drawing the decor view
        // each time, one second in all, carries the drawer's slide to its end.
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            controller.get().getWindow().getDecorView().draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Pans the map to the place and taps the middle of the map view. */
    private static void tapMap(MainFragment fragment, double lat, double lng) {
        GoogleMap map = fragment.getMapHelper().getMap();
        // Moving the camera to the place and tapping the view's middle lands the tap on whatever
        // marker sits there.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        View view = ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.main_map)).getView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void privacyDialogStaysUntilAButtonStoresConsentAndItsTermsOpenTheContract() {
        // Clearing every preference removes the stored consent, so the privacy dialog shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        start();
        AlertDialog privacy = dialog();
        assertTrue(privacy.isShowing());
        assertEquals(app.getString(R.string.core_message_privacy_title), title(privacy));
        // The screen is destroyed without an answer.
        controller.pause().stop().destroy();

        // Not answered: it comes back.
        start();
        assertTrue(dialog().isShowing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("gotracker_gdpr_update", false));
        // The neutral button opens the contract read-only and stores consent as well.
        click(dialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertTrue(nextStarted(ContractActivity.class).getBooleanExtra("ShowOnly", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("gotracker_gdpr_update", false));
        controller.pause().stop().destroy();

        // Once consent is answered, a fresh start shows no new dialog, so the latest is still the
        // old one.
        AlertDialog answered = dialog();
        start();
        assertSame(answered, dialog());
    }

    @Test public void theDrawerListsTagsAndLocationsAndOpensTheirScreens() {
        int home = seed();
        MainFragment fragment = start();
        View root = fragment.getView();
        DrawerLayout drawer = root.findViewById(R.id.main_nav_drawer);
        // The drawer slides open only as frames are drawn.
        click(root.findViewById(R.id.main_hamburger_menu));
        frames();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        RecyclerView tagList = root.findViewById(R.id.main_tags);
        // Both tags are listed. The Keys row shows its place with the relative time, its symbol
        // code and an icon background.
        assertEquals(2, tagList.getChildCount());
        View keys = tagList.getChildAt(0);
        assertEquals("Keys", ((TextView) keys.findViewById(R.id.main_nav_drawer_tags_item_name)).getText().toString());
        assertEquals("Podil, " + Util.formatRelativeDateTime(app, placeDate),
                ((TextView) keys.findViewById(R.id.main_nav_drawer_tags_item_description)).getText().toString());
        assertEquals(TagSymbol.KEY.getCode(), ((TextView) keys.findViewById(R.id.main_nav_drawer_tags_item_symbol)).getText().toString());
        assertNotNull(((ImageView) keys.findViewById(R.id.main_nav_drawer_tags_item_icon_background)).getDrawable());
        click(keys);
        // A tag row opens that tag's details, found by MAC.
        assertEquals(KEYS, nextStarted(TagDetailsActivity.class).getStringExtra("com.raltalin.gotracker.TAG_MAC"));

        RecyclerView locationList = root.findViewById(R.id.main_locations);
        // Only Home is listed, because the tags' places have no name.
        assertEquals(1, locationList.getChildCount());
        View row = locationList.getChildAt(0);
        assertEquals("Home", ((TextView) row.findViewById(R.id.main_nav_drawer_locations_item_name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.main_nav_drawer_locations_item_icon)).getDrawable());
        click(row);
        Intent edit = nextStarted(LocationActivity.class);
        assertFalse(edit.getBooleanExtra("com.raltalin.gotracker.LOCATION_IS_NEW", true));
        assertEquals(home, edit.getIntExtra("com.raltalin.gotracker.LOCATION_ID", -1));

        // The menus and the add, buy, about and safe-location buttons each open their screen; buy
        // sends a view intent for the URL from resources.
        click(root.findViewById(R.id.main_tags_dots_menu));
        nextStarted(MyTagsSetupActivity.class);
        click(root.findViewById(R.id.main_location_dots_menu));
        nextStarted(AllLocationsActivity.class);
        click(root.findViewById(R.id.main_add_location));
        assertTrue(nextStarted(LocationActivity.class).getBooleanExtra("com.raltalin.gotracker.LOCATION_IS_NEW", false));
        click(root.findViewById(R.id.main_buy_more_tags));
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals(app.getString(R.string.main_buy_more_tags_url), buy.getDataString());
        click(root.findViewById(R.id.main_about_button));
        nextStarted(AboutActivity.class);
        click(root.findViewById(R.id.main_safe_location_button));
        assertEquals(app.getString(R.string.main_safe_location_dialog_title), title(dialog()));
        dialog().dismiss();

        // Back closes the drawer first, and only then leaves the screen.
        controller.get().onBackPressed();
        // frames runs the drawer's closing slide before the check.
        frames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test public void aboutOpensTheTermsWhosePageLoads() throws Exception {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The version line is the app name followed by the version text.
        assertEquals(app.getString(R.string.app_name) + " V.1.0", ((TextView) about.findViewById(R.id.about_version_text)).getText().toString());
        click(about.findViewById(R.id.about_terms_and_conditions_button));
        Intent terms = nextStarted(TermsAndConditionsActivity.class);
        // The intent from about is built into the activity, and its web view loads the terms page
        // from the raw resources. The resource itself is then read to check that it is an HTML
        // page.
        TermsAndConditionsActivity activity = Robolectric.buildActivity(TermsAndConditionsActivity.class, terms).setup().get();
        WebView page = activity.findViewById(R.id.terms_and_conditions_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_res/raw/terms_and_conditions.html", url);
        // The \A delimiter makes next return the whole stream at once.
        try (Scanner scanner = new Scanner(app.getResources().openRawResource(R.raw.terms_and_conditions), "UTF-8").useDelimiter("\\A")) {
            assertTrue(scanner.next().contains("<html"));
        }
    }

    @Test public void theMapShowsTagsLocationsAndPinsWhoseMarkersOpenTheirScreensAndOptions() {
        int home = seed();
        MainFragment fragment = start();
        // Car's marker sits at 50.46, 30.50 and Home's at 50.44, 30.54.
        tapMap(fragment, 50.46, 30.50);
        assertEquals(CAR, nextStarted(TagDetailsActivity.class).getStringExtra("com.raltalin.gotracker.TAG_MAC"));
        tapMap(fragment, 50.44, 30.54);
        assertEquals(home, nextStarted(LocationActivity.class).getIntExtra("com.raltalin.gotracker.LOCATION_ID", -1));

        // The pin with a note: its options edit the note.
        tapMap(fragment, 50.47, 30.56);
        assertEquals(app.getString(R.string.main_pin_options), title(dialog()));
        // Item 0 edits the note, and the note dialog opens with the stored text.
        chooseItem(0);
        EditText note = dialog().findViewById(R.id.dialog_note_edit_text);
        assertEquals("By the bench", note.getText().toString());
        note.setText("Under the bench");
        click(dialog().findViewById(R.id.dialog_save_button));
        // The first pin stored has id 0.
        assertEquals("Under the bench", history.getNotesById(0));

        // Directions: no maps app takes them, then one does.
        tapMap(fragment, 50.47, 30.56);
        // Item 1 asks for directions. While nothing handles a maps view intent, a dialog says so.
        chooseItem(1);
        assertEquals(app.getString(R.string.main_google_maps_available_dialog_text),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().dismiss();
        // An activity in the maps package with a default VIEW filter for http data now takes the
        // intent.
        ComponentName mapsApp = new ComponentName("com.google.android.apps.maps", "Maps");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("http");
        view.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mapsApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mapsApp, view);
        tapMap(fragment, 50.47, 30.56);
        chooseItem(1);
        Intent directions = shadowOf(app).getNextStartedActivity();
        // The destination is the pin's place written with six decimals and an empty start, and the
        // intent is aimed at the maps package.
        assertEquals("http://maps.google.com/maps?daddr=50.470000,30.560000&saddr=", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getPackage());

        // Delete unpins it: a tap there opens nothing any more.
        tapMap(fragment, 50.48, 30.57);
        chooseItem(2);
        assertEquals(2, history.getVisible().size());
        AlertDialog last = dialog();
        // No new dialog appears, because the marker is gone.
        tapMap(fragment, 50.48, 30.57);
        assertSame(last, dialog());
    }

    /**
     * Set by shareTheKeys while the server runs; tearDown stops it.
     */
    private ShareMapServer server;

    /** Taps share and picks the Keys, whose pins go to the server. */
    private void shareTheKeys(boolean serverUp) throws Exception {
        seed();
        // The API is pointed at the server. With serverUp false the server is stopped again, so
        // the request has nothing to reach.
        server = new ShareMapServer(0);
        DefaultApi.basePath = server.getAddress();
        if (!serverUp) {
            server.stop();
            server = null;
        }
        View button = start().getView().findViewById(R.id.main_share_map);
        // With pins seeded, the share button is visible.
        assertEquals(View.VISIBLE, button.getVisibility());
        click(button);
        // Each tag with visible pins is offered once.
        assertEquals(2, dialog().getListView().getCount());
        // Picks the Keys row by its label, whichever position it has.
        chooseItem("Keys".equals(dialog().getListView().getItemAtPosition(0).toString()) ? 0 : 1);
    }

    @Test public void sharingSendsATagsPinsOffersTheLinkAndThenDeletesThem() throws Exception {
        shareTheKeys(true);
        // The share link arrives inside a chooser started for a result. The text of the wrapped
        // intent is a link, and it is fetched from the server.
        await(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        try (Scanner scanner = new Scanner(new URL(link).openStream(), "UTF-8").useDelimiter("\\A")) {
            String points = scanner.next();
            // Each point is latitude|longitude with six decimals, then the note in typographic
            // quotes when there is one, and ends with a semicolon. Car's pin at 50.43 was not
            // sent.
            assertTrue(points, points.contains("50.470000|30.560000|\u2019By the bench\u2019;"));
            assertTrue(points, points.contains("50.480000|30.570000;"));
            assertFalse(points, points.contains("50.430000"));
        }

        // Coming back from the chooser with OK asks whether to delete the shared pins. Confirming
        // hides both Keys pins and leaves Car's one.
        shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.main_delete_shared_pins_title), title(dialog()));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        List<HistoryEventModel> left = history.getVisible();
        assertEquals(1, left.size());
        assertEquals(CAR, left.get(0).getMac());
    }

    @Test public void aFailingShareServerShowsTheWarning() throws Exception {
        shareTheKeys(false);
        // The failure shows the warning dialog, and no chooser is started.
        await(() -> app.getString(R.string.main_share_map_warning_title).equals(title(dialog())));
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        // The loading dialog is gone; the pins stay.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
            assertTrue(shown == dialog() || !shown.isShowing());
        // All three visible pins are kept.
        assertEquals(3, history.getVisible().size());
    }

    @Test public void theHomeIconFollowsTheServiceAndTheGeofenceBroadcast() {
        // Home is at 50.45, 30.52, and the phone is placed there before the screen starts.
        locations.add(new LocationModel(0, 30.52, 50.45, "Street 1", "Home", new Date(), LocationColor.BLUE.toString()));
        fix(50.45, 30.52);
        MainFragment fragment = start();
        View icon = fragment.getView().findViewById(R.id.main_home_state);
        // The phone is at home when the service answers.
        assertEquals(View.VISIBLE, icon.getVisibility());

        // The fences tell at once that the phone is inside; then it leaves and comes back.
        assertEquals(1, handleNextTransition());
        // Moving away gives transition 2 and hides the icon; coming back gives 1 and shows it
        // again.
        fix(50.50, 30.60);
        assertEquals(2, handleNextTransition());
        assertEquals(View.INVISIBLE, icon.getVisibility());
        fix(50.45, 30.52);
        assertEquals(1, handleNextTransition());
        assertEquals(View.VISIBLE, icon.getVisibility());
    }

    /** Runs the next geofence transition the way the system runs GeofenceTransitionService. */
    private int handleNextTransition() {
        // Skips queued service intents until one for GeofenceTransitionService; the loop relies on
        // such an intent being queued.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(GeofenceTransitionService.class.getName()));
        // The intent service is created, and its protected onHandleIntent is called through
        // reflection, so the transition is handled on the test thread.
        ReflectionHelpers.callInstanceMethod(Robolectric.buildIntentService(GeofenceTransitionService.class, intent).create().get(),
                "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The transition type comes from the last broadcast sent, or 0 when the extra is absent.
        // As the asserts use it, 1 means entering and 2 means leaving.
        return broadcasts.get(broadcasts.size() - 1).getIntExtra("transitionType", 0);
    }
}

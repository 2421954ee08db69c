/*
 * Robolectric tests that drive the first-run screens in order: application start, splash, tutorial
 * pager, contract and the home-place map. Each screen is built with Robolectric, and the intent it
 * queues through startActivity is read back to learn which screen comes next. The main looper is
 * idled by hand so that posted work, pager scrolls and geocoding results get to run. The tests
 * share the application's default Realm and default shared preferences. The static FusedLocation
 * instance is cleared before every map start so each MapActivity builds its own, and home has to
 * be stored through the map before the splash moves on to MainActivity.
 */
package com.raltalin.gotracker.presentation.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.polidea.rxandroidble.RxBleClient;
import com.raltalin.gotracker.DeviceGeocoder;
import com.raltalin.gotracker.GoTrackerApplication;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.interactors.impl.LocationInteractorImpl;
import com.raltalin.gotracker.domain.model.LocationModel;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.domain.model.TutorialModel;
import com.raltalin.gotracker.presentation.services.GoTrackerService;
import com.raltalin.gotracker.presentation.ui.activities.ContractActivity;
import com.raltalin.gotracker.presentation.ui.activities.MainActivity;
import com.raltalin.gotracker.presentation.ui.activities.MapActivity;
import com.raltalin.gotracker.presentation.ui.activities.SplashActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagsSetupActivity;
import com.raltalin.gotracker.presentation.ui.activities.TutorialActivity;
import com.raltalin.gotracker.presentation.ui.fragments.TutorialSlideFragment;
import com.raltalin.gotracker.presentation.ui.tools.geolocation.FusedLocation;
import com.raltalin.gotracker.storage.TutorialRepositoryImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.time.Duration;

import io.realm.Realm;
import timber.log.Timber;

import static com.raltalin.gotracker.TestUtil.await;
import static com.raltalin.gotracker.TestUtil.installMapsApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run path: application start, splash, tutorial, contract and the home map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class FirstRunTest {

    /**
     * The Robolectric application, from which strings, the files directory, granted permissions
     * and the started-service queue are all read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * await is handed a peek, which leaves the queue as it is. getNextStartedActivity then removes
     * the intent, so a second call waits for a newly started activity instead of returning the
     * same intent again.
     */
    private static Intent next(Activity activity) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Only for explicit intents: an implicit one has no component, and getClassName would then be
     * called on null.
     */
    private static String nextScreen(Activity activity) throws InterruptedException {
        return next(activity).getComponent().getClassName();
    }

    /**
     * performClick runs the listener at once but runs nothing posted to the main looper, so
     * callers idle or settle afterwards when a click posts work.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test public void applicationStartSetsUpRealmBleServiceAndLogging() throws Exception {
        // Planted trees are uprooted and the loop below drains every service already queued. This
        // way, the only tree and the first queued service afterwards both come from the onCreate
        // call further down.
        Timber.uprootAll();
        while (shadowOf(app).getNextStartedService() != null) ;
        // A version 1 file lacks TagModel.parkingOnly: only the configured Migration opens it.
        try (Writer writer = new FileWriter(new File(app.getFilesDir(), "default.realm"))) {
            // The contents are written with single quotes, which are swapped for double quotes
            // afterwards so the string needs no escapes.
            writer.write(("{'version':1,'tables':{'com.raltalin.gotracker.domain.model.TagModel':[{'id':'AA','name':null,"
                    + "'pairedState':true,'tagFunction':'PARKING','symbol':null,'tagSetting':null,'place':null,'date':null,"
                    + "'location':null,'ready':false}]}}").replace('\'', '"'));
        }
        // Called directly so that the start runs with the old file already in place; the Realm set
        // up here has to open it and migrate it.
        app.onCreate();

        // After the drain above, the first queued service is the one this onCreate started.
        assertEquals(GoTrackerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(GoTrackerApplication.getBleClient(app) instanceof RxBleClient);
        Realm realm = Realm.getDefaultInstance();
        // The migrated row now has the added field, and it reads false.
        assertFalse(realm.where(TagModel.class).findAll().first().isParkingOnly());
        realm.close();
        // One warning and one debug line go through the planted tree; the count of one below shows
        // that only the warning reached the log.
        Timber.w("warned");
        Timber.d("debug");
        // The planted tree passes warnings on to the log under its own tag, and drops debug lines.
        assertEquals(1, ShadowLog.getLogsForTag("ExceptionLoggingTree").size());
    }

    @Test public void splashOpensTheTutorialUntilHomeIsSetThenMain() throws Exception {
        // A first splash records nothing that would skip the tutorial, so a second one still opens
        // it.
        assertEquals(TutorialActivity.class.getName(), nextScreen(Robolectric.setupActivity(SplashActivity.class)));
        assertEquals(TutorialActivity.class.getName(), nextScreen(Robolectric.setupActivity(SplashActivity.class)));

        // Home is set the way a user sets it: a tap places it, the search box fills once the
        // address comes back, and continue stores it.
        MapActivity map = startMap();
        tapMap(map);
        await(() -> ((TextView) map.findViewById(R.id.map_search)).getText().length() > 0);
        click(map, R.id.map_button_continue);
        // Waiting for the map's next screen makes sure continue has gone through before the third
        // splash is built.
        next(map);

        // With home stored, the splash goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), nextScreen(Robolectric.setupActivity(SplashActivity.class)));
    }

    /**
     * ViewPager keeps the neighbouring pages attached as fragments, so the shown slide is the one
     * whose user-visible hint is set. The method returns null when no slide has it.
     */
    private static String slide(Activity activity) {
        for (Fragment fragment : ((TutorialActivity) activity).getSupportFragmentManager().getFragments())
            if (fragment instanceof TutorialSlideFragment && fragment.getUserVisibleHint())
                return ((TextView) fragment.getView().findViewById(R.id.tutotial_slide_text)).getText().toString();
        return null;
    }

    /**
     * Five slides, 0 to 4, form a ring. From slide 0, back gives 4; three forwards give 0, 1, 2; a
     * swipe to the next gives 3; back gives 2; a swipe to the previous gives 1.
     */
    @Test public void tutorialPagesWrapBothWaysAndStartUsingOpensContractThenMap() throws Exception {
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        assertEquals(app.getString(R.string.tutorial_slide_0), slide(tutorial));
        page(tutorial, R.id.tutotial_slide_back);
        assertEquals(app.getString(R.string.tutorial_slide_4), slide(tutorial));
        for (int i = 0; i < 3; i++)
            page(tutorial, R.id.tutotial_slide_forward);
        assertEquals(app.getString(R.string.tutorial_slide_2), slide(tutorial));
        swipe(pager, -1);
        assertEquals(app.getString(R.string.tutorial_slide_3), slide(tutorial));
        page(tutorial, R.id.tutotial_slide_back);
        swipe(pager, 1);
        assertEquals(app.getString(R.string.tutorial_slide_1), slide(tutorial));

        // With no tutorial step stored, the start button opens the contract. Once step 1 is saved,
        // which is the step the contract stores on acceptance, the same button opens the map.
        click(tutorial, R.id.tutotial_button_start_using);
        assertEquals(ContractActivity.class.getName(), nextScreen(tutorial));
        new TutorialRepositoryImpl(app).saveTutorial(new TutorialModel(1));
        click(tutorial, R.id.tutotial_button_start_using);
        assertEquals(MapActivity.class.getName(), nextScreen(tutorial));
    }

    /**
     * Each press is followed by settle, so slide reads the page the pager scrolled to and not the
     * one it left.
     */
    private static void page(Activity activity, int button) {
        click(activity, button);
        settle(activity.findViewById(R.id.tutorial_pager));
    }

    /** Runs the frames that scroll the pager to its page. */
    private static void settle(View pager) {
        // Fifty rounds of 20 ms give the pager one second of main-looper time. computeScroll is
        // called by hand after each round because no drawing pass calls it here, and it is what
        // moves the scroll position on.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
    }

    /** A finger drag across the pager: direction -1 to the next page, 1 to the previous one. */
    private static void swipe(View pager, int direction) {
        // Every event shares this down time, and their event times step on from it.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, from = pager.getWidth() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves of 20 px each, 10 ms apart. With direction -1 the finger ends 200 px left of
        // its start, which the asserts show turns the pager to the next page.
        for (int i = 1; i <= 10; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + direction * i * 20, y, 0));
        // The finger lifts 110 ms after going down and 200 px from its start; settle then runs the
        // pager's scroll to rest.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, from + direction * 200, y, 0));
        settle(pager);
    }

    /**
     * Two accepts move from the first section to the third. Section 2's mark is then cleared
     * through its check button and not-accept. After check button 4 and one more accept, the
     * screen returns to section 2, so consent waits until every section is accepted.
     */
    @Test public void contractNeedsAllFourSectionsThenStoresConsentAndOpensMap() throws Exception {
        ContractActivity contract = Robolectric.setupActivity(ContractActivity.class);
        TextView section = contract.findViewById(R.id.contract_footer_contract_sectoin);
        click(contract, R.id.contract_footer_accept_button);
        click(contract, R.id.contract_footer_accept_button);
        assertEquals(app.getString(R.string.contract_section_3), section.getText().toString());
        click(contract, R.id.contract_footer_check_btn2);
        click(contract, R.id.contract_footer_not_accept_button);
        assertEquals("", ((TextView) contract.findViewById(R.id.contract_footer_check_btn2)).getText().toString());
        click(contract, R.id.contract_footer_check_btn4);
        click(contract, R.id.contract_footer_accept_button);
        // Back to the first unmarked section, 2.
        assertEquals(app.getString(R.string.contract_section_2), section.getText().toString());
        click(contract, R.id.contract_footer_accept_button);
        // Accepting section 2 has not finished the contract yet: no screen is queued, and the
        // consent key is not even present.
        assertNull(shadowOf(contract).getNextStartedActivity());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("gotracker_gdpr_update"));
        // This accept completes the contract: the map opens, consent is stored as true and the
        // tutorial step becomes 1.
        click(contract, R.id.contract_footer_accept_button);

        assertEquals(MapActivity.class.getName(), nextScreen(contract));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("gotracker_gdpr_update", false));
        assertEquals(1, new TutorialRepositoryImpl(app).getTutorial().getStep());

        // With the ShowOnly extra, the contract is only for reading, and its footer with the
        // accept buttons is gone.
        ContractActivity terms = Robolectric.buildActivity(ContractActivity.class,
                new Intent(app, ContractActivity.class).putExtra("ShowOnly", true)).setup().get();
        assertEquals(View.GONE, terms.findViewById(R.id.contract_footer).getVisibility());
    }

    /**
     * Readies MapActivity. installMapsApp is called, both location permissions are granted, and
     * the FusedLocation singleton is cleared so the activity builds it with those permissions.
     * Idling the main looper lets the map's posted start-up work run before the caller touches it.
     */
    private MapActivity startMap() {
        installMapsApp();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ReflectionHelpers.setStaticField(FusedLocation.class, "instance", null);
        MapActivity map = Robolectric.setupActivity(MapActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /**
     * Primes DeviceGeocoder with the line and coordinates the tap should resolve to. It then taps
     * the middle of the map view: a down, then an up 50 ms later at the same point.
     */
    private static void tapMap(MapActivity map) {
        DeviceGeocoder.answer("Khreshchatyk 1, Kyiv", 50.45, 30.52);
        View view = map.findViewById(R.id.map);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    @Test public void mapTapOrSearchPlacesHomeAndContinueStoresItAsLocationZero() throws Exception {
        MapActivity map = startMap();
        EditText search = map.findViewById(R.id.map_search);
        tapMap(map);
        // The tapped place is looked up, and its address lands in the search box.
        await(() -> search.getText().toString().equals("Khreshchatyk 1, Kyiv"));

        // A typed search replaces the tapped place; the new answer is primed before the search
        // action is sent.
        DeviceGeocoder.answer("Saksahanskoho 5, Kyiv", 50.44, 30.51);
        search.setText("Saksahanskoho 5");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> search.getText().toString().equals("Saksahanskoho 5, Kyiv"));
        click(map, R.id.map_button_continue);

        // From this map, continue leads to tag setup.
        assertEquals(TagsSetupActivity.class.getName(), nextScreen(map));
        Realm realm = Realm.getDefaultInstance();
        LocationInteractorImpl locations = new LocationInteractorImpl();
        locations.setRealm(realm);
        // Home is stored as location 0, with the searched address and latitude and with the home
        // name from resources.
        LocationModel home = locations.getById(0);
        assertEquals("Saksahanskoho 5, Kyiv", home.getAddress());
        assertEquals(50.44, home.getLatitude(), 1e-9);
        assertEquals(app.getString(R.string.map_home_name), home.getName());
        realm.close();
    }

    @Test public void continueBeforeAPlaceIsChosenChangesNothing() throws Exception {
        MapActivity map = startMap();
        // Nothing has been tapped or searched, so continue has no place to store.
        click(map, R.id.map_button_continue);
        // Any work the click posted runs before the started-activity queue and Realm are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(map).getNextStartedActivity());
        Realm realm = Realm.getDefaultInstance();
        LocationInteractorImpl locations = new LocationInteractorImpl();
        locations.setRealm(realm);
        assertTrue(locations.getAll().isEmpty());
        realm.close();
        // With no home stored, the splash still sends the user to the tutorial.
        assertEquals(TutorialActivity.class.getName(), nextScreen(Robolectric.setupActivity(SplashActivity.class)));
    }

    @Test public void mapAsksForMissingPermissionsAndSendsToLocationSettingsWhenOff() throws Exception {
        // No permission is granted yet, so the map asks for them, fine location first.
        ReflectionHelpers.setStaticField(FusedLocation.class, "instance", null);
        MapActivity asking = Robolectric.setupActivity(MapActivity.class);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);

        // GPS is switched off before the map starts with permissions granted. The loop below
        // drains what the map started, and the positive button of the dialog it then shows opens
        // the system location settings.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapActivity map = startMap();
        while (shadowOf(map).getNextStartedActivity() != null) ;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(map).getAction());
    }
}

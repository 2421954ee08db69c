/*
 * Robolectric tests that drive the tag screens from end to end: choosing a function, setting up
 * and saving a tag, custom alarm and pin settings, and the details and history screens. Each test
 * starts an activity through a controller and taps its views. When a screen starts another for a
 * result, the test starts that picker itself from the recorded intent, drives it, and feeds its
 * result back through answer(). Saved state is then checked through the Realm interactors or the
 * CustomSettings singleton. Every test shares one Realm instance, opened before it and closed
 * after it, and one tag address.
 */
package com.raltalin.gotracker.presentation.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import butterknife.internal.DebouncingOnClickListener;

import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.interactors.RealmIteractor;
import com.raltalin.gotracker.domain.interactors.impl.HistoryEventInteractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.TagSetupInteractorImpl;
import com.raltalin.gotracker.domain.model.AlarmType;
import com.raltalin.gotracker.domain.model.HistoryEventModel;
import com.raltalin.gotracker.domain.model.LocationModel;
import com.raltalin.gotracker.domain.model.PinType;
import com.raltalin.gotracker.domain.model.TagFunction;
import com.raltalin.gotracker.domain.model.TagLocationSettingsModel;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.presentation.services.GoTrackerService;
import com.raltalin.gotracker.presentation.ui.activities.AlarmSoundsActivity;
import com.raltalin.gotracker.presentation.ui.activities.CustomSettingsActivity;
import com.raltalin.gotracker.presentation.ui.activities.IconSetupActivity;
import com.raltalin.gotracker.presentation.ui.activities.MainActivity;
import com.raltalin.gotracker.presentation.ui.activities.PinTypeActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagDetailsActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagFunctionSetupActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagHistoryActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagSetupActivity;
import com.raltalin.gotracker.presentation.ui.fragments.AlarmSoundsFragment.AlarmSound;
import com.raltalin.gotracker.presentation.ui.fragments.TagDetailsFragment;
import com.raltalin.gotracker.presentation.ui.tools.geolocation.FusedLocation;
import com.raltalin.gotracker.presentation.ui.utils.CustomSettings;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.raltalin.gotracker.TestUtil.installMapsApp;
import static com.raltalin.gotracker.TestUtil.bindService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagScreensTest {

    /**
     * Every intent built here carries this address, and the tags and history events the tests
     * store use it, so screens look up the same record.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Prefix joined to key names such as TAG_MAC, TAG_FUNCTION and TAG_ALARM_TYPE to form intent
     * extra keys.
     */
    private static final String EXTRA = "com.raltalin.gotracker.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened in setUp and closed in tearDown; withRealm hands it to interactors so they read and
     * write the same instance as the test.
     */
    private Realm realm;

    @Before public void setUp() {
        // Clears the static field FusedLocation holds, so a value left by an earlier test does not
        // carry into this one.
        ReflectionHelpers.setStaticField(FusedLocation.class, "instance", null);
        // ButterKnife turns clicks back on through the main looper, which an earlier test may have left unrun.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // Every media source gets a one-second clip with no preparation delay, so sound previews
        // in the alarm sound picker can be prepared under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        realm = Realm.getDefaultInstance();
    }

    @After public void tearDown() {
        realm.close();
    }

    /**
     * Always adds TAG_MAC; a null function leaves TAG_FUNCTION out, which the function chooser and
     * details screens are started with.
     */
    private static Intent intent(Class<? extends Activity> screen, String function) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(EXTRA + "TAG_MAC", MAC);
        return function == null ? intent : intent.putExtra(EXTRA + "TAG_FUNCTION", function);
    }

    /**
     * setup() takes the activity through create, start, resume and visible; idling then runs work
     * posted to the main looper so the views are settled before any assertion.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Idles after the click, as ButterKnife's debounced listeners take the next click only then. */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the same interactor so it can be chained, for example withRealm(new
     * TagSetupInteractorImpl()).getByMac(MAC).
     */
    private <T extends RealmIteractor> T withRealm(T interactor) {
        interactor.setRealm(realm);
        return interactor;
    }

    /**
     * Under Robolectric a RecyclerView is never laid out on its own, so no view holders exist;
     * measuring and laying it out in a 1000 by 4000 box binds enough rows for the positions used
     * here, up to 6. Each call lays out again, so a later call returns the row as the adapter
     * binds it now.
     */
    private static View row(Activity activity, int recyclerId, int position) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 4000);
        // Throws a NullPointerException if the position is not bound after layout, which fails the
        // test.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /** The screen that the caller started for a result, brought up from the caller's intent. */
    private static <T extends Activity> IntentForResult opened(Activity caller, Class<T> screen) {
        // Takes the oldest pending start-for-result off the shadow's queue, so each call sees the
        // next request; the request intent is later used both to start the picker and to route its
        // result.
        IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    /**
     * Plays the system's part while the picker is on top: the caller is stopped with its window
     * hidden, then restarted, handed the picker's answer and resumed.
     */
    private static void answer(ActivityController<?> caller, IntentForResult request, Activity picker) {
        // The picker must already have finished itself; its result code and result intent are read
        // from its shadow below.
        assertTrue(picker.isFinishing());
        // The decor view is taken before the lifecycle calls and its visibility is toggled by
        // hand, since no real window manager hides the caller while the picker covers it.
        View decor = caller.get().getWindow().getDecorView();
        caller.pause().stop();
        decor.setVisibility(View.INVISIBLE);
        caller.restart();
        // The result is delivered after restart and before resume, the same order the platform
        // uses, so onActivityResult runs while the caller is still paused.
        shadowOf(caller.get()).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        caller.resume();
        decor.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button on the dialog shown last and runs the work the click posts; the dialog must
     * be a support AlertDialog or the cast fails.
     */
    private static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void choosingAFunctionOpensTagSetupForItAndCloses() {
        Activity screen = start(TagFunctionSetupActivity.class, intent(TagFunctionSetupActivity.class, null)).get();
        RecyclerView list = screen.findViewById(R.id.tag_function_setup_recycler_view);
        assertEquals(TagFunction.values().length, list.getAdapter().getItemCount());
        // Asking for the row at BREAD_CRUMS' ordinal checks that the list shows the functions in
        // enum declaration order.
        View breadCrumbs = row(screen, R.id.tag_function_setup_recycler_view, TagFunction.BREAD_CRUMS.ordinal());
        assertEquals("Bread crumbs", ((TextView) breadCrumbs.findViewById(R.id.item_tag_function_setup_name)).getText().toString());

        tap(breadCrumbs);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TagSetupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MAC, next.getStringExtra(EXTRA + "TAG_MAC"));
        assertEquals("BREAD_CRUMS", next.getStringExtra(EXTRA + "TAG_FUNCTION"));
        // The chooser must finish once it has handed over to tag setup.
        assertTrue(screen.isFinishing());
    }

    @Test public void tagSetupSavesTheNamedTagWithItsSymbolAndSettingsAndMainActivityListsIt() {
        // The description must hold both the last-pin text and the lost-alarm sentence before any
        // custom settings are made.
        ActivityController<TagSetupActivity> setup = start(TagSetupActivity.class, intent(TagSetupActivity.class, "PARKING"));
        Activity screen = setup.get();
        String pinLast = app.getString(R.string.tag_setup_description_press_button_pin);
        assertTrue(text(screen, R.id.tag_setup_description).contains(pinLast));
        assertTrue(text(screen, R.id.tag_setup_description).contains("When the tag is lost"));

        // The symbol comes back from the icon grid.
        click(screen, R.id.tag_setup_symbol);
        IntentForResult request = opened(screen, IconSetupActivity.class);
        Activity icons = start(IconSetupActivity.class, request.intent).get();
        // Gives the icon screen a calling activity, as it would have when started for a result,
        // before one of its rows is tapped.
        shadowOf(icons).setCallingActivity(new ComponentName(app, TagSetupActivity.class));
        // Row 1 of the icon grid is picked; its symbol must then show in the setup screen's symbol
        // field.
        tap(row(icons, R.id.icon_setup_recycler_view, 1));
        answer(setup, request, icons);
        assertEquals("c", text(screen, R.id.tag_setup_symbol));

        // Custom settings: the lost alarm outside is turned off there and saved.
        click(screen, R.id.tag_setup_custom_settings_button);
        request = opened(screen, CustomSettingsActivity.class);
        // The function chosen for the tag is passed on to the custom settings screen along with
        // the address.
        assertEquals("PARKING", request.intent.getStringExtra(EXTRA + "TAG_FUNCTION"));
        Activity settings = start(CustomSettingsActivity.class, request.intent).get();
        // With PARKING the outside-location lost alarm starts switched on, so one click switches
        // it off.
        assertTrue(checked(settings, R.id.custom_tag_settings_is_tag_lost_alarm_switch_2));
        click(settings, R.id.custom_tag_settings_is_tag_lost_alarm_switch_2);
        // Switching an alarm off opens a dialog; the neutral button turns the alarm off, the path
        // the next test also covers.
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        click(settings, R.id.custom_tag_settings_save_button);
        answer(setup, request, settings);
        // With the lost alarm off the description drops that sentence but keeps the pin text,
        // since the pin type is unchanged.
        assertFalse(text(screen, R.id.tag_setup_description).contains("When the tag is lost"));
        assertTrue(text(screen, R.id.tag_setup_description).contains(pinLast));

        ((EditText) screen.findViewById(R.id.tag_setup_name)).setText("Car");
        click(screen, R.id.tag_setup_save_button);
        // Read back through an interactor that shares the test's Realm, so the values written by
        // the screen are visible here.
        TagModel tag = withRealm(new TagSetupInteractorImpl()).getByMac(MAC);
        assertTrue(tag.isPaired());
        assertEquals("Car", tag.getName());
        assertEquals(TagFunction.PARKING, tag.getTagFunction());
        assertEquals("c", tag.getSymbol());
        assertFalse(tag.getTagSetting().getSettingsOutsideLocation().isSoundAlarmIfLost());
        // The outside pin type stays LAST_PIN, as the custom settings step changed only the lost
        // alarm.
        assertEquals(PinType.LAST_PIN, tag.getTagSetting().getSettingsOutsideLocation().getPinType());
        assertTrue(screen.isFinishing());

        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The system's part: MainActivity binds the app's service.
        GoTrackerService service = bindService();
        // MainActivity is started from the exact intent the setup screen sent, after the service
        // is bound.
        Activity mainScreen = start(MainActivity.class, main).get();
        View tagRow = row(mainScreen, R.id.main_tags, 0);
        assertEquals("Car", ((TextView) tagRow.findViewById(R.id.main_nav_drawer_tags_item_name)).getText().toString());
    }

    @Test public void tagSetupCannotBeSavedWithoutAName() {
        Activity screen = start(TagSetupActivity.class, intent(TagSetupActivity.class, "ANTILOST")).get();
        EditText name = screen.findViewById(R.id.tag_setup_name);
        View save = screen.findViewById(R.id.tag_setup_save_button);
        // Save starts disabled and follows every text change, turning off again when the name is
        // emptied.
        assertFalse(save.isEnabled());
        name.setText("Keys");
        assertTrue(save.isEnabled());
        name.setText("");
        assertFalse(save.isEnabled());
    }

    @Test public void eachAlarmTakesTheSoundChosenAndPreviewedInAlarmSounds() {
        // CustomSettings is a shared singleton, so it is reset before use to drop whatever an
        // earlier test stored.
        CustomSettings.getInstance().resetSettings();
        ActivityController<CustomSettingsActivity> controller = start(CustomSettingsActivity.class, intent(CustomSettingsActivity.class, "CUSTOM"));
        Activity screen = controller.get();
        // The first three switches belong to the my-location section and the three ending in _2 to
        // the outside section.
        int[] switches = {R.id.custom_tag_settings_is_tag_lost_alarm_switch, R.id.custom_tag_settings_is_tag_found_alarm_switch,
                R.id.custom_tag_settings_press_button_alarm_switch, R.id.custom_tag_settings_is_tag_lost_alarm_switch_2,
                R.id.custom_tag_settings_is_tag_found_alarm_switch_2, R.id.custom_tag_settings_press_button_alarm_switch_2};
        String[] types = {"IS_LOST", "IS_FOUND", "IS_PRESSED"};
        // For each switch the alarm type cycles with i % 3 and the location type changes at i = 3;
        // for example i = 4 expects IS_FOUND and OUTSIDE_LOCATION and picks sound row 5.
        for (int i = 0; i < switches.length; i++) {
            click(screen, switches[i]);
            IntentForResult request = opened(screen, AlarmSoundsActivity.class);
            assertEquals(types[i % 3], request.intent.getStringExtra(EXTRA + "TAG_ALARM_TYPE"));
            assertEquals(i < 3 ? "MY_LOCATION" : "OUTSIDE_LOCATION", request.intent.getStringExtra(EXTRA + "TAG_LOCATION_TYPE"));
            Activity sounds = start(AlarmSoundsActivity.class, request.intent).get();
            // Row i + 1 gives each alarm a different sound and never uses row 0.
            View soundRow = row(sounds, R.id.alarm_sounds_recycler_view, i + 1);
            TextView play = soundRow.findViewById(R.id.alarm_sounds_item_symbol);
            tap(play);
            // The row is fetched again after the tap so the symbol comes from the holder as
            // rebound, which shows the preview playing.
            assertEquals("u", ((TextView) row(sounds, R.id.alarm_sounds_recycler_view, i + 1).findViewById(R.id.alarm_sounds_item_symbol)).getText().toString());
            // Tapping the row itself selects that sound; the toolbar save then returns it as the
            // result.
            tap(row(sounds, R.id.alarm_sounds_recycler_view, i + 1));
            click(sounds, R.id.alarm_sounds_toolbar_save);
            answer(controller, request, sounds);
            // Each alarm is switched on once its sound comes back.
            assertTrue(checked(screen, switches[i]));
        }
        TagLocationSettingsModel mine = CustomSettings.getInstance().getSettings().getSettingsOnMyLocations();
        TagLocationSettingsModel outside = CustomSettings.getInstance().getSettings().getSettingsOutsideLocation();
        AlarmSound[] sound = AlarmSound.values();
        assertTrue(mine.isSoundAlarmIfLost() && mine.isSoundAlarmIfFound() && mine.isSoundAlarmIfPressed());
        assertTrue(outside.isSoundAlarmIfLost() && outside.isSoundAlarmIfFound() && outside.isSoundAlarmIfPressed());
        // Row n of the sound list stands for AlarmSound.values()[n]; i = 0 picked row 1, so the
        // my-location lost sound is sound[1]'s raw resource, and so on up to sound[6].
        assertEquals(sound[1].getRawRes(), mine.getSoundIfLost());
        assertEquals(sound[2].getRawRes(), mine.getSoundIfFound());
        assertEquals(sound[3].getRawRes(), mine.getSoundIfPressed());
        assertEquals(sound[4].getRawRes(), outside.getSoundIfLost());
        assertEquals(sound[5].getRawRes(), outside.getSoundIfFound());
        assertEquals(sound[6].getRawRes(), outside.getSoundIfPressed());
    }

    @Test public void switchingAnAlarmOffAsksAndCancellingTheSoundKeepsItOnlyAfterChangeSound() {
        CustomSettings.getInstance().resetSettings();
        TagLocationSettingsModel mine = CustomSettings.getInstance().getSettings().getSettingsOnMyLocations();
        // Set before the screen starts, so the lost switch opens already on with chime as its
        // sound.
        mine.setSoundAlarmIfLost(true);
        mine.setSoundIfLost(R.raw.chime);
        ActivityController<CustomSettingsActivity> controller = start(CustomSettingsActivity.class, intent(CustomSettingsActivity.class, "CUSTOM"));
        Activity screen = controller.get();
        int lost = R.id.custom_tag_settings_is_tag_lost_alarm_switch;

        // Switching off asks first; the switch stays on meanwhile.
        click(screen, lost);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(checked(screen, lost));
        // While the dialog is open no picker has been started and the switch has not moved.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Change sound, then cancel in AlarmSounds: the alarm stays on with its sound.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        IntentForResult request = opened(screen, AlarmSoundsActivity.class);
        Activity sounds = start(AlarmSoundsActivity.class, request.intent).get();
        click(sounds, R.id.alarm_sounds_toolbar_back_button);
        answer(controller, request, sounds);
        // Fetched again so the checks read what the settings hold now rather than the object set
        // up before the screen started.
        mine = CustomSettings.getInstance().getSettings().getSettingsOnMyLocations();
        assertTrue(checked(screen, lost));
        assertTrue(mine.isSoundAlarmIfLost());
        // Cancelling the picker after choosing change sound keeps both the alarm and its earlier
        // sound.
        assertEquals(R.raw.chime, mine.getSoundIfLost());

        // Switching an alarm on and cancelling the sound turns it off again.
        click(screen, R.id.custom_tag_settings_is_tag_found_alarm_switch_2);
        request = opened(screen, AlarmSoundsActivity.class);
        sounds = start(AlarmSoundsActivity.class, request.intent).get();
        click(sounds, R.id.alarm_sounds_toolbar_back_button);
        answer(controller, request, sounds);
        assertFalse(checked(screen, R.id.custom_tag_settings_is_tag_found_alarm_switch_2));
        // Cancelling the sound turns the alarm off in the shared settings at once, before any
        // save.
        assertFalse(CustomSettings.getInstance().getSettings().getSettingsOutsideLocation().isSoundAlarmIfFound());

        // Turn off in the dialog turns it off.
        click(screen, lost);
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(checked(screen, lost));
        click(screen, R.id.custom_tag_settings_save_button);
        // Only after save is the my-location lost alarm read as off.
        assertFalse(CustomSettings.getInstance().getSettings().getSettingsOnMyLocations().isSoundAlarmIfLost());
    }

    @Test public void pinSwitchTakesThePinTypeChosenAndCancelMeansNoPin() {
        CustomSettings.getInstance().resetSettings();
        ActivityController<CustomSettingsActivity> controller = start(CustomSettingsActivity.class, intent(CustomSettingsActivity.class, "CUSTOM"));
        Activity screen = controller.get();

        click(screen, R.id.custom_tag_settings_pin_location_switch);
        IntentForResult request = opened(screen, PinTypeActivity.class);
        // The my-location pin switch tags its request MY_LOCATION; the _2 switch below serves the
        // outside section.
        assertEquals("MY_LOCATION", request.intent.getStringExtra(EXTRA + "TAG_LOCATION_TYPE"));
        Activity pins = start(PinTypeActivity.class, request.intent).get();
        assertEquals("Every pin", text(pins, R.id.pin_type_every_pin));
        assertEquals("Last pin", text(pins, R.id.pin_type_last_pin));
        click(pins, R.id.pin_type_every_pin);
        answer(controller, request, pins);
        assertTrue(checked(screen, R.id.custom_tag_settings_pin_location_switch));
        // Picking every pin checks the switch and shows the every-time label beside it.
        assertEquals(app.getString(R.string.custom_tag_settings_pin_location_everytime_text), text(screen, R.id.custom_tag_settings_pin_location));

        click(screen, R.id.custom_tag_settings_pin_location_switch_2);
        request = opened(screen, PinTypeActivity.class);
        pins = start(PinTypeActivity.class, request.intent).get();
        click(pins, R.id.pin_type_back_button);
        // Backing out of the pin picker gives RESULT_CANCELED, which the settings screen takes as
        // no pin.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pins).getResultCode());
        answer(controller, request, pins);
        assertFalse(checked(screen, R.id.custom_tag_settings_pin_location_switch_2));

        click(screen, R.id.custom_tag_settings_save_button);
        // Saving sets RESULT_OK for the screen that opened custom settings.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(PinType.EVERY_PIN, CustomSettings.getInstance().getSettings().getSettingsOnMyLocations().getPinType());
        assertEquals(PinType.NO_PIN, CustomSettings.getInstance().getSettings().getSettingsOutsideLocation().getPinType());
    }

    @Test public void tagDetailsShowTheTagOnTheMapAndItsHistoryListsEventsNewestFirst() {
        installMapsApp();
        TagModel tag = new TagModel(MAC, true, TagFunction.BREAD_CRUMS);
        tag.setName("Bag");
        tag.setSymbol("f");
        tag.setPlace("Market Street");
        // The camera assertions below expect latitude 50.45 and longitude 30.52 from the second
        // and third arguments here.
        tag.setLocation(new LocationModel(1, 30.52, 50.45, "Market Street", "", new Date(), "RED"));
        withRealm(new TagSetupInteractorImpl()).update(tag);
        HistoryEventInteractorImpl history = withRealm(new HistoryEventInteractorImpl());
        history.add(new HistoryEventModel(0, MAC, AlarmType.IS_LOST, new Date(1000), 50.40, 30.50, PinType.LAST_PIN, "by the door", true));
        history.add(new HistoryEventModel(0, MAC, AlarmType.IS_PRESSED, new Date(5000), 50.41, 30.51, PinType.EVERY_PIN, "", true));
        // This event belongs to another address, so it must show neither on the map nor in the
        // history list.
        history.add(new HistoryEventModel(0, "AA:BB:CC:DD:EE:02", AlarmType.IS_FOUND, new Date(9000), 50.0, 30.0, PinType.NO_PIN, "", true));

        TagDetailsActivity screen = start(TagDetailsActivity.class, intent(TagDetailsActivity.class, null)).get();
        assertEquals("Bag", text(screen, R.id.tag_details_name));
        assertEquals("f", text(screen, R.id.tag_details_symbol));
        assertEquals("Bread crumbs", text(screen, R.id.tag_details_function));
        // The description starts with the stored place followed by a comma; the rest is not
        // checked.
        assertTrue(text(screen, R.id.tag_details_description).startsWith("Market Street, "));
        assertEquals("Not connected", text(screen, R.id.tag_details_connection));
        TagDetailsFragment fragment = (TagDetailsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        LatLng centre = fragment.getMapHelper().getMap().getCameraPosition().target;
        assertEquals(50.45, centre.latitude, 1e-6);
        assertEquals(30.52, centre.longitude, 1e-6);
        List<String> markers = new ArrayList<>();
        // The map's markers are read from its private list, each as tag@zIndex, to check both
        // their order and which is drawn on top.
        for (Marker marker : ReflectionHelpers.<List<Marker>>getField(fragment.getMapHelper().getMap(), "markers"))
            markers.add(marker.getTag() + "@" + marker.getZIndex());
        // The tag's own marker comes first with z-index 2.0, above the two history markers for
        // this address tagged 0 and 1; the other address's event adds none.
        assertEquals("[" + MAC + "@2.0, 0@0.0, 1@0.0]", markers.toString());

        // Turned while the location permission is asked for: the answer still reaches the map.
        ActivityController<TagDetailsActivity> turned = start(TagDetailsActivity.class, intent(TagDetailsActivity.class, null)).recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Permissions are granted in the shadow application so any check made after the result
        // also sees them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        turned.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        fragment = (TagDetailsFragment) turned.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The rebuilt screen's map must have my-location turned on once the result arrives.
        assertTrue(ReflectionHelpers.<Boolean>getField(fragment.getMapHelper().getMap(), "myLocationEnabled"));

        // The history button is clicked on the first screen, which is still live.
        click(screen, R.id.tag_details_history_button);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TagHistoryActivity.class.getName(), next.getComponent().getClassName());
        Activity historyScreen = start(TagHistoryActivity.class, next).get();
        RecyclerView list = historyScreen.findViewById(R.id.tag_history_recycler_view);
        // Only the two events for this address are listed.
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = row(historyScreen, R.id.tag_history_recycler_view, 0);
        View oldest = row(historyScreen, R.id.tag_history_recycler_view, 1);
        // Newest first: the press at 5000 ms comes before the loss at 1000 ms.
        assertEquals("Button pressed", ((TextView) newest.findViewById(R.id.item_tag_history_name)).getText().toString());
        assertEquals("Lost", ((TextView) oldest.findViewById(R.id.item_tag_history_name)).getText().toString());
        assertEquals("by the door", ((TextView) oldest.findViewById(R.id.item_tag_history_notes)).getText().toString());
        // The time's text depends on formatting, so it is only checked to be non-empty.
        assertFalse(((TextView) oldest.findViewById(R.id.item_tag_history_time)).getText().toString().isEmpty());
    }
}

/*
 * Drives tags through BleTag objects against BluetoothHelper, GoTrackerService and the setup
 * screens under Robolectric, and checks the history rows in Realm, the alarm notification's title,
 * list rows, dialogs and started activities. pair stores a tag in Realm, startService starts the
 * service and registers its binder, and listening waits until a tag's notifications are on before
 * it is pressed. BLE work runs off the main thread, so tests poll with await and later, and move
 * the looper clock with idleFor to reach delays such as the ten seconds before a tag counts as
 * lost. setUp clears BluetoothHelper's and FusedLocation's static fields, and tearDown destroys
 * every helper.
 */
package com.raltalin.gotracker.presentation;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.interactors.impl.HistoryEventInteractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.TagSetupInteractorImpl;
import com.raltalin.gotracker.domain.model.AlarmType;
import com.raltalin.gotracker.domain.model.HistoryEventModel;
import com.raltalin.gotracker.domain.model.PinType;
import com.raltalin.gotracker.domain.model.TagFunction;
import com.raltalin.gotracker.domain.model.TagLocationSettingsModel;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.domain.model.TagSettingsModel;
import com.raltalin.gotracker.presentation.services.GoTrackerService;
import com.raltalin.gotracker.presentation.ui.activities.MyTagsSetupActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagDetailsActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagFunctionSetupActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagSetupActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagsSetupActivity;
import com.raltalin.gotracker.presentation.ui.tools.bluetooth.BluetoothHelper;
import com.raltalin.gotracker.presentation.ui.tools.geolocation.FusedLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import bletag.BleTag;
import io.realm.Realm;

import static com.raltalin.gotracker.TestUtil.await;
import static com.raltalin.gotracker.TestUtil.later;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tags through the tag stand-in, the real RxAndroidBle, BluetoothHelper and GoTrackerService. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TagSetupInteractorImpl tags = new TagSetupInteractorImpl();
    private final HistoryEventInteractorImpl history = new HistoryEventInteractorImpl();
    /**
     * Read both for the alarm notification with id 1 and for the channel of the foreground
     * notification.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Kept so a test can destroy the service or send it a second start command.
     */
    private ServiceController<GoTrackerService> service;

    @Before public void setUp() {
        // These statics outlive a single test, so they are cleared to start each test with no
        // helpers, no pending removal and no location instance.
        ReflectionHelpers.setStaticField(BluetoothHelper.class, "helpers", null);
        ReflectionHelpers.setStaticField(BluetoothHelper.class, "pendingRemovalAddress", null);
        ReflectionHelpers.setStaticField(FusedLocation.class, "instance", null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Scans and location need these; answerScanErrors takes them away again to test the
        // requests.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // One instance is shared by both interactors, so a test reads the same data the service
        // wrote.
        Realm realm = Realm.getDefaultInstance();
        tags.setRealm(realm);
        history.setRealm(realm);
    }

    @After public void tearDown() {
        // Helpers are static, so they are destroyed here to keep links from leaking into the next
        // test.
        BluetoothHelper.destroyAll();
    }

    private BleTag pair(String mac, String name, TagFunction function, boolean parkingOnly, TagLocationSettingsModel settings) {
        TagModel tag = new TagModel(mac, true, function);
        tag.setName(name);
        tag.setDate(new Date());
        tag.setParkingOnly(parkingOnly);
        // With null settings the tag has no alarm settings at all; otherwise the same settings
        // apply on my locations, with a copy for outside them.
        tag.setTagSetting(settings == null ? new TagSettingsModel(null, null) : new TagSettingsModel(settings, new TagLocationSettingsModel(settings)));
        tags.update(tag);
        // A BleTag with the same MAC that advertises the name "ITAG"; pairing only writes Realm,
        // so the link comes later from whoever connects.
        return new BleTag(mac, "ITAG");
    }

    /** Started, and handed to the screens that bind to it. */
    private GoTrackerService startService() {
        // Flags 0 and start id 1; the button test later sends start id 2 through the same
        // controller.
        service = Robolectric.buildService(GoTrackerService.class, new Intent(app, GoTrackerService.class)).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GoTrackerService.class), service.get().onBind(null));
        return service.get();
    }

    private String events(String mac) {
        List<HistoryEventModel> all = history.getAllByMac(mac);
        // Sorted by id so the oldest event comes first, each shown as its alarm type plus "
        // pinned" when its pin is visible; no events gives "[]".
        return all == null ? "[]" : all.stream().sorted(Comparator.comparingInt(HistoryEventModel::getId))
                .map(event -> event.getAlarmType() + (event.isPinVisible() ? " pinned" : "")).collect(toList()).toString();
    }

    private String alarm() {
        Notification notification = shadowOf(notifications).getNotification(1);
        // Null means no alarm was shown; otherwise the notification's title is compared.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private boolean ready(String mac) {
        return tags.getByMac(mac).isReady();
    }

    @Test public void theServiceConnectsToPairedTagsAndAPressStoresAnEventAndAlarms() throws Exception {
        BleTag keys = pair("00:00:00:00:00:01", "Keys", TagFunction.ANTILOST, false,
                new TagLocationSettingsModel(true, false, false, R.raw.chime, PinType.LAST_PIN));
        BleTag bag = pair("00:00:00:00:00:02", "Bag", TagFunction.BREAD_CRUMS, false,
                new TagLocationSettingsModel(true, false, false, R.raw.chime, PinType.EVERY_PIN));
        BleTag car = pair("00:00:00:00:00:03", "Car", TagFunction.PARKING, false,
                new TagLocationSettingsModel(false, false, false, R.raw.chime, PinType.NO_PIN));
        startService();
        // Presses made before notifications are on would not be heard.
        listening(keys, bag, car);

        // Keys and Bag are pressed twice and Car once, and each press waits for that tag's history
        // to change.
        for (BleTag tag : new BleTag[]{keys, keys, bag, bag, car}) {
            String before = events(tag.getMac());
            tag.press();
            await(() -> !events(tag.getMac()).equals(before));
            if (tag == keys)
                assertEquals("Keys: button pressed", alarm());
        }
        // Keys uses LAST_PIN, so only its newest press stays pinned. Bag uses EVERY_PIN and keeps
        // both pinned. Car uses NO_PIN and stores its press unpinned.
        assertEquals("[IS_PRESSED, IS_PRESSED pinned]", events(keys.getMac()));
        assertEquals("[IS_PRESSED pinned, IS_PRESSED pinned]", events(bag.getMac()));
        assertEquals("[IS_PRESSED]", events(car.getMac()));
        // Car's settings enable no alarm, so the last title is still Bag's.
        assertEquals("Bag: bread crumb pinned", alarm());
    }

    @Test public void aTagAwayForTenSecondsIsLostAndFoundAgain() throws Exception {
        BleTag keys = pair("00:00:00:00:00:01", "Keys", TagFunction.ANTILOST, false,
                new TagLocationSettingsModel(false, true, true, R.raw.chime, PinType.NO_PIN));
        GoTrackerService running = startService();
        await(() -> ready(keys.getMac()));
        // Running for a while now, past the first seconds in which no found alarm is given.
        ReflectionHelpers.setField(running, "startTime", new Date(0));
        // Clears whatever the start and connection wrote, so later comparisons start from "[]".
        history.removeAllByMac(keys.getMac());

        keys.outOfRange();
        await(() -> !ready(keys.getMac()));
        // Five seconds away is short of the lost delay, so coming back gives no event and no
        // alarm, even after ten more seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        keys.backInRange();
        await(() -> ready(keys.getMac()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[]", events(keys.getMac()));
        assertNull(alarm());

        keys.outOfRange();
        await(() -> !ready(keys.getMac()));
        // Ten seconds away is enough: IS_LOST is stored and "Keys is lost" is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[IS_LOST]", events(keys.getMac()));
        assertEquals("Keys is lost", alarm());
        keys.backInRange();
        await(() -> ready(keys.getMac()));
        // A tag that returns after being lost gets IS_FOUND at once, with no delay.
        assertEquals("[IS_LOST, IS_FOUND]", events(keys.getMac()));
        assertEquals("Keys is near again", alarm());
    }

    @Test public void tagsAwayTogetherAreEachLostAndOneBackIsFoundWhileTheOtherStaysLost() throws Exception {
        BleTag keys = pair("00:00:00:00:00:01", "Keys", TagFunction.ANTILOST, false,
                new TagLocationSettingsModel(false, true, true, R.raw.chime, PinType.NO_PIN));
        BleTag bag = pair("00:00:00:00:00:02", "Bag", TagFunction.ANTILOST, false,
                new TagLocationSettingsModel(false, true, true, R.raw.chime, PinType.NO_PIN));
        GoTrackerService running = startService();
        await(() -> ready(keys.getMac()) && ready(bag.getMac()));
        ReflectionHelpers.setField(running, "startTime", new Date(0));
        history.removeAllByMac(keys.getMac());
        history.removeAllByMac(bag.getMac());

        keys.outOfRange();
        await(() -> !ready(keys.getMac()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        bag.outOfRange();
        await(() -> !ready(bag.getMac()));
        // At this point Keys has been away 10 s and Bag 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[IS_LOST]", events(keys.getMac()));
        keys.backInRange();
        await(() -> ready(keys.getMac()));
        // Keys returns, and Bag's pending lost timer must not be cancelled by that.
        assertEquals("[IS_LOST, IS_FOUND]", events(keys.getMac()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Bag now reaches 10 s away and is lost on its own.
        assertEquals("[IS_LOST]", events(bag.getMac()));
    }

    @Test public void tagsWithoutAlarmSettingsArePressedLostAndFoundWithoutAlarms() throws Exception {
        // Both tags have null settings; Car is also parking-only.
        BleTag keys = pair("00:00:00:00:00:01", "Keys", TagFunction.ANTILOST, false, null);
        BleTag car = pair("00:00:00:00:00:03", "Car", TagFunction.PARKING, true, null);
        GoTrackerService running = startService();
        await(() -> ready(keys.getMac()) && ready(car.getMac()));
        ReflectionHelpers.setField(running, "startTime", new Date(0));
        listening(keys);

        keys.press();
        await(() -> !events(keys.getMac()).equals("[]"));
        keys.outOfRange();
        await(() -> !ready(keys.getMac()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        keys.backInRange();
        await(() -> ready(keys.getMac()));
        assertEquals("[IS_PRESSED, IS_LOST, IS_FOUND]", events(keys.getMac()));
        car.outOfRange();
        await(() -> !events(car.getMac()).equals("[]"));
        // Car has no ten-second wait: leaving range stores a pinned IS_LOST at once.
        assertEquals("[IS_LOST pinned]", events(car.getMac()));
        // Without settings no alarm is shown for any of these events.
        assertNull(alarm());
    }

    @Test public void aHelperAskedToConnectWhileConnectedDropsTheLinkAndStillReportsTheTagAfterwards() throws Exception {
        BleTag keys = new BleTag("00:00:00:00:00:01", "ITAG");
        BluetoothHelper helper = BluetoothHelper.getInstance(app, keys.getMac());
        List<BluetoothHelper.TagAction> actions = new ArrayList<>();
        helper.setTagActionListener(info -> actions.add(info.getAction()));
        // Wrapped so the same connect call can be made again; the callbacks do nothing, and the
        // helper's own listener records the actions.
        BooleanSupplier connect = () -> helper.connect(keys.getMac(), false, () -> {}, e -> {}, () -> {}, () -> {}, e -> {}, bytes -> {});
        connect.getAsBoolean();
        await(helper::isConnected);
        // A connect call while connected returns false, and the following wait shows that it drops
        // the link.
        assertFalse(connect.getAsBoolean());
        await(() -> !keys.isConnected() && !helper.isConnected());

        connect.getAsBoolean();
        // After the second connect the last reported action must be IS_NEAR_AGAIN.
        later(() -> helper.isConnected() && actions.get(actions.size() - 1) == BluetoothHelper.TagAction.IS_NEAR_AGAIN);
        actions.clear();
        keys.outOfRange();
        // The helper must still report IS_LOST for the tag after its link was dropped and made
        // again.
        later(() -> actions.contains(BluetoothHelper.TagAction.IS_LOST));
    }

    @Test public void tagDetailsFollowWhetherTheTagIsConnected() throws Exception {
        BleTag keys = pair("00:00:00:00:00:01", "Keys", TagFunction.ANTILOST, false, new TagLocationSettingsModel());
        startService();
        await(() -> ready(keys.getMac()));
        Intent intent = new Intent(app, TagDetailsActivity.class).putExtra("com.raltalin.gotracker.TAG_MAC", keys.getMac());
        TextView connection = Robolectric.buildActivity(TagDetailsActivity.class, intent).setup().get().findViewById(R.id.tag_details_connection);
        assertEquals(app.getString(R.string.tag_details_connected), connection.getText().toString());
        keys.outOfRange();
        // later is used because the new text arrives through delayed posts.
        later(() -> connection.getText().toString().equals(app.getString(R.string.tag_details_not_connected)));
    }

    @Test public void aParkingOnlyTagPinsItsLastPlaceAtOnceAndConnectedTagsFollowTheFixes() throws Exception {
        BleTag car = pair("00:00:00:00:00:03", "Car", TagFunction.PARKING, true,
                new TagLocationSettingsModel(true, false, false, R.raw.chime, PinType.NO_PIN));
        GoTrackerService running = startService();
        await(() -> ready(car.getMac()));
        Address kyiv = new Address(Locale.US);
        kyiv.setLocality("Kyiv");
        // Reaches the service's geocoder wrapper and its Geocoder so that any reverse lookup
        // returns the Kyiv address.
        shadowOf((Geocoder) ReflectionHelpers.getField(ReflectionHelpers.getField(running, "geoCoder"), "geocoder"))
                .setFromLocation(Collections.singletonList(kyiv));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.45);
        fix.setLongitude(30.52);
        fix.setTime(System.currentTimeMillis());
        // Both timestamps are set to now, the wall clock and the elapsed realtime.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The place is stored from the address's locality once the location reading reaches the
        // service.
        await(() -> "Kyiv".equals(tags.getByMac(car.getMac()).getPlace()));
        assertEquals(50.45, tags.getByMac(car.getMac()).getLocation().getLatitude(), 0);

        car.outOfRange();
        await(() -> !events(car.getMac()).equals("[]"));
        assertEquals("[IS_LOST pinned]", events(car.getMac()));
        // The pin for the lost event is at the last reading's latitude.
        assertEquals(50.45, history.getAllByMac(car.getMac()).get(0).getLatitude(), 0);
        assertEquals("Car: parking place pinned", alarm());
    }

    @Test public void leavingTheScreensRunsTheServiceInForegroundUntilItsCloseButton() throws Exception {
        BleTag keys = pair("00:00:00:00:00:01", "Keys", TagFunction.ANTILOST, false, new TagLocationSettingsModel());
        GoTrackerService running = startService();
        await(() -> ready(keys.getMac()));
        // Pausing the last screen sends the service to the foreground under notification id 123.
        Robolectric.buildActivity(MyTagsSetupActivity.class).setup().pause();
        assertEquals(123, shadowOf(running).getLastForegroundNotificationId());
        // Targeting 28, a notification shows only on a channel the app has created.
        assertNotNull(notifications.getNotificationChannel(shadowOf(running).getLastForegroundNotification().getChannelId()));
        // Inflates the notification's custom RemoteViews so its title can be read and its button
        // clicked.
        View view = shadowOf(running).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.title_running), text(view, R.id.custom_notification_title));

        // Cleared so the next started service is the one the button sends.
        shadowOf(app).clearStartedServices();
        view.findViewById(R.id.custom_notification_button).performClick();
        // The button's intent is delivered by hand as start id 2.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(running).isStoppedBySelf());
        assertTrue(shadowOf(running).isForegroundStopped());
        service.destroy();
        // After destroy, the alarm notification's title warns that the service must be running.
        assertEquals(app.getString(R.string.notification_must_be_running_text), alarm());
        // Destroying the service closes its link to the tag.
        await(() -> !keys.isConnected());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts that the rows of a list show in the given view, sorted, once it shows that many. */
    private static String rows(RecyclerView list, int textId, int count) throws InterruptedException {
        later(() -> list.getChildCount() == count);
        // Sorted so the comparison does not depend on the order in which rows were added.
        return IntStream.range(0, count).mapToObj(i -> text(list.getChildAt(i), textId)).sorted().collect(toList()).toString();
    }

    private static View row(RecyclerView list, int textId, String text) {
        return IntStream.range(0, list.getChildCount()).mapToObj(list::getChildAt)
                .filter(row -> text(row, textId).equals(text)).findFirst().get();
    }

    /** Answers the dialog that shows up with its positive button and gives its message. */
    private static String answerDialog() throws InterruptedException {
        later(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = text(dialog.getWindow().getDecorView(), android.R.id.message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reset so the next answerDialog waits for a new dialog instead of finding this one again.
        ShadowDialog.reset();
        return message;
    }

    @Test public void tagsSetupListsNewTagsOnceRetriesFailedConnectionsAndTheFirstPressOpensFunctionSetup() throws Exception {
        BleTag paired = pair("00:00:00:00:00:01", "Keys", TagFunction.ANTILOST, false, new TagLocationSettingsModel());
        BleTag fresh = new BleTag("00:00:00:00:00:02", "ITAG");
        BleTag iPark = new BleTag("00:00:00:00:00:03", "iPark ");
        // The first click on this tag fails to connect and shows the connection warning.
        fresh.refuseConnections(true);
        ActivityController<TagsSetupActivity> screen = Robolectric.buildActivity(TagsSetupActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.tags_setup_recycler_view);
        await(() -> paired.advertise() && fresh.advertise() && iPark.advertise());
        // The paired Keys is not listed. "ITAG" is shown by its MAC, and "iPark " by its name
        // without the trailing space.
        assertEquals("[00:00:00:00:00:02, iPark]", rows(list, R.id.tag_id, 2));
        row(list, R.id.tag_id, fresh.getMac()).performClick();
        assertEquals(app.getString(R.string.warning_connection_failed), answerDialog());

        fresh.refuseConnections(false);
        await(fresh::advertise);
        // After the failure the tag shows up again, now as the only row.
        rows(list, R.id.tag_id, 1);
        list.getChildAt(0).performClick();
        // Once connected, the screen shows the hint asking for a press.
        later(() -> list.getRootView().findViewById(R.id.tags_setup_hint_container).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.tags_setup_hint_text), text(list.getRootView(), R.id.tags_setup_hint_text));
        listening(fresh);
        fresh.press();
        // The first press opens function setup for this MAC.
        await(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(TagFunctionSetupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(fresh.getMac(), next.getStringExtra("com.raltalin.gotracker.TAG_MAC"));
        fresh.press();
        // A second press, then 200 ms of real time and a looper run, must start nothing more.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        screen.pause().stop().destroy();
    }

    @Test public void myTagsSetupOpensFunctionSetupOnTheFirstPressOfANewTagOnly() throws Exception {
        BleTag fresh = new BleTag("00:00:00:00:00:02", "ITAG");
        startService();
        ActivityController<MyTagsSetupActivity> screen = Robolectric.buildActivity(MyTagsSetupActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.my_tags_setup_new_tags_recycler_view);
        await(fresh::advertise);
        rows(list, R.id.item_my_tags_setup_my_tags_tag_id, 1);
        list.getChildAt(0).performClick();
        listening(fresh);
        fresh.press();
        // This screen starts function setup for a result, unlike the search screen.
        later(() -> shadowOf(screen.get()).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(TagFunctionSetupActivity.class.getName() + " " + fresh.getMac(),
                next.getComponent().getClassName() + " " + next.getStringExtra("com.raltalin.gotracker.TAG_MAC"));
        fresh.press();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());
        screen.pause().stop().destroy();
    }

    @Test public void aTagSetUpFromTheSearchScreenIsTakenOverByTheServiceWhichHearsItsPresses() throws Exception {
        BleTag fresh = new BleTag("00:00:00:00:00:02", "ITAG");
        GoTrackerService running = startService();
        ActivityController<TagsSetupActivity> screen = Robolectric.buildActivity(TagsSetupActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.tags_setup_recycler_view);
        await(fresh::advertise);
        rows(list, R.id.tag_id, 1);
        list.getChildAt(0).performClick();
        listening(fresh);
        fresh.press();
        later(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        // Paused and stopped but not destroyed, as when function setup covers it.
        screen.pause().stop();
        // The function chosen, the tag is named and saved; the main screen then binds the service.
        Intent setupIntent = new Intent(app, TagSetupActivity.class).putExtra("com.raltalin.gotracker.TAG_MAC", fresh.getMac())
                .putExtra("com.raltalin.gotracker.TAG_FUNCTION", TagFunction.ANTILOST.toString());
        Activity setup = Robolectric.buildActivity(TagSetupActivity.class, setupIntent).setup().get();
        ((TextView) setup.findViewById(R.id.tag_setup_name)).setText("Keys");
        setup.findViewById(R.id.tag_setup_save_button).performClick();
        // Called directly because no main screen is built here.
        running.connectToPairedDevices();

        // The search screen's link closes, and the service's own link comes up.
        await(() -> !fresh.isListening());
        // The service's new link must also turn notifications on before the press.
        listening(fresh);
        fresh.press();
        later(() -> events(fresh.getMac()).contains("IS_PRESSED"));
    }

    @Test public void aServiceStartedAgainConnectsATagChosenOnTheSearchScreenBeforeTheLastOneStopped() throws Exception {
        BleTag fresh = new BleTag("00:00:00:00:00:02", "ITAG");
        startService();
        ActivityController<TagsSetupActivity> screen = Robolectric.buildActivity(TagsSetupActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.tags_setup_recycler_view);
        await(fresh::advertise);
        rows(list, R.id.tag_id, 1);
        list.getChildAt(0).performClick();
        // Clicking the row connects the tag from the search screen.
        later(fresh::isConnected);
        screen.pause().stop().destroy();
        // The screen and the service are both gone before the tag is saved.
        service.destroy();

        // Same MAC as the tag chosen above, now saved as paired.
        BleTag keys = pair(fresh.getMac(), "Keys", TagFunction.ANTILOST, false, new TagLocationSettingsModel());
        startService();
        // The new service must connect it even though the earlier link began on the search screen.
        await(keys::isConnected);
    }

    @Test public void myTagsSetupGivesUpAfterTwentySecondsWithoutPressAndOpensParkingSetupForACarHolder() throws Exception {
        BleTag paired = pair("00:00:00:00:00:01", "Keys", TagFunction.ANTILOST, false, new TagLocationSettingsModel());
        BleTag fresh = new BleTag("00:00:00:00:00:02", "ITAG");
        BleTag holder = new BleTag("00:00:00:00:00:04", "SBSCARHLDR");
        startService();
        ActivityController<MyTagsSetupActivity> screen = Robolectric.buildActivity(MyTagsSetupActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.my_tags_setup_new_tags_recycler_view);
        await(() -> paired.advertise() && fresh.advertise() && holder.advertise());
        // A tag advertising "SBSCARHLDR" is listed as "Car holder"; the paired tag is left out.
        assertEquals("[00:00:00:00:00:02, Car holder]", rows(list, R.id.item_my_tags_setup_my_tags_tag_id, 2));
        row(list, R.id.item_my_tags_setup_my_tags_tag_id, fresh.getMac()).performClick();
        later(() -> list.getRootView().findViewById(R.id.my_tags_setup_hint_container).getVisibility() == View.VISIBLE);
        // Twenty seconds of real time pass with no press; answerDialog then also moves the looper
        // clock while it waits for the dialog.
        Thread.sleep(20_000);
        assertEquals(app.getString(R.string.warning_press_time_is_up), answerDialog());

        await(holder::advertise);
        rows(list, R.id.item_my_tags_setup_my_tags_tag_id, 1);
        list.getChildAt(0).performClick();
        later(() -> shadowOf(screen.get()).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(TagSetupActivity.class.getName(), next.getComponent().getClassName());
        // A car holder skips function setup: it opens TagSetupActivity directly with PARKING and
        // parking-only true.
        assertEquals(holder.getMac() + " PARKING true", next.getStringExtra("com.raltalin.gotracker.TAG_MAC") + " "
                + next.getStringExtra("com.raltalin.gotracker.TAG_FUNCTION") + " " + next.getBooleanExtra("com.raltalin.gotracker.TAG_PARKING_ONLY", false));
        screen.pause().stop().destroy();
    }

    private static ShadowActivity.IntentForResult request(Activity activity, String action, int requestCode) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Action and request code are compared in one string, so a mismatch shows both.
        assertEquals(action + " " + requestCode, request.intent.getAction() + " " + request.requestCode);
        return request;
    }

    @Test public void scanErrorsAskForBluetoothPermissionAndLocationAndTheScanGoesOnAfterEachYes() throws Exception {
        BleTag fresh = new BleTag("00:00:00:00:00:02", "ITAG");
        startService();
        answerScanErrors(Robolectric.buildActivity(MyTagsSetupActivity.class), fresh, R.id.my_tags_setup_new_tags_recycler_view, R.id.item_my_tags_setup_my_tags_tag_id);
        answerScanErrors(Robolectric.buildActivity(TagsSetupActivity.class), fresh, R.id.tags_setup_recycler_view, R.id.tag_id);
    }

    /** Each request is an activity over the screen, as on Android: the screen pauses, the answer comes, then it resumes. */
    private void answerScanErrors(ActivityController<? extends Activity> screen, BleTag fresh, int listId, int textId) throws Exception {
        // Location permission, Bluetooth and both location providers are turned off before the
        // screen starts, so its scan meets every error.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity activity = screen.setup().get();

        // Requests come one at a time in this order: Bluetooth enable with code 1, permissions
        // with 101, location settings with 2.
        ShadowActivity.IntentForResult enable = request(activity, BluetoothAdapter.ACTION_REQUEST_ENABLE, 1);
        screen.pause();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The state changes before the answer is delivered, so the screen's recheck finds
        // Bluetooth on.
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
        screen.resume();

        request(activity, PackageManager.ACTION_REQUEST_PERMISSIONS, 101);
        screen.pause();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Called directly, since Robolectric does not answer permission requests on its own.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        screen.resume();

        ShadowActivity.IntentForResult settings = request(activity, Settings.ACTION_LOCATION_SOURCE_SETTINGS, 2);
        screen.pause();
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        screen.resume();

        await(fresh::advertise);
        // After the three yes answers the scan goes on and lists the new tag.
        assertEquals("[" + fresh.getMac() + "]", rows(activity.findViewById(listId), textId, 1));
        screen.pause().stop().destroy();
    }

    @Test public void bluetoothOffAndTheAnswerNoLeavesTheScanStopped() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<TagsSetupActivity> screen = Robolectric.buildActivity(TagsSetupActivity.class).setup();
        ShadowActivity.IntentForResult enable = request(screen.get(), BluetoothAdapter.ACTION_REQUEST_ENABLE, 1);
        shadowOf(screen.get()).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        // Gives any further request time to come; none must.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());
        // No LE scan callback may be left registered.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        screen.pause().stop().destroy();
    }

    @Test public void myTagsSetupListsPairedTagsOpensDetailsAndDeletesOnConfirm() throws Exception {
        BleTag keys = pair("00:00:00:00:00:01", "Keys", TagFunction.ANTILOST, false, new TagLocationSettingsModel());
        startService();
        // Paired while the service runs: the screen that binds to it has it connect.
        BleTag bag = pair("00:00:00:00:00:02", "Bag", TagFunction.BREAD_CRUMS, false, new TagLocationSettingsModel());
        // A history row for Bag, so the test can check that deleting the tag also removes its
        // history.
        history.add(new HistoryEventModel(0, bag.getMac(), AlarmType.IS_PRESSED, new Date(), 1.0, 2.0, PinType.EVERY_PIN, "", true));
        ActivityController<MyTagsSetupActivity> screen = Robolectric.buildActivity(MyTagsSetupActivity.class).setup();
        // Keys is connected by the service; Bag must be connected too, after the screen binds it.
        await(() -> keys.isConnected() && bag.isConnected());
        RecyclerView mine = screen.get().findViewById(R.id.my_tags_setup_my_tags_recycler_view);
        assertEquals("[Bag, Keys]", rows(mine, R.id.item_my_tags_setup_my_tags_tag_name, 2));
        // Each icon keeps the whole tinted body.
        Bitmap icon = ((BitmapDrawable) ((ImageView) row(mine, R.id.item_my_tags_setup_my_tags_tag_name, "Keys")
                .findViewById(R.id.item_my_tags_setup_my_tags_tag_icon)).getDrawable()).getBitmap();
        Bitmap body = BitmapFactory.decodeResource(app.getResources(), R.drawable.tag_function_icon_reduced);
        // The icon must have the same size as the reduced body drawable, so no part of it is cut
        // off.
        assertEquals(body.getWidth() + "x" + body.getHeight(), icon.getWidth() + "x" + icon.getHeight());

        row(mine, R.id.item_my_tags_setup_my_tags_tag_name, "Keys").performClick();
        // No wait is needed: the click starts details for a result at once.
        Intent details = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(TagDetailsActivity.class.getName() + " " + keys.getMac(),
                details.getComponent().getClassName() + " " + details.getStringExtra("com.raltalin.gotracker.TAG_MAC"));

        // Turned: the screen and its list are made again, the service bound anew.
        screen.recreate();
        // The old list belongs to the destroyed screen, so it is looked up again.
        mine = screen.get().findViewById(R.id.my_tags_setup_my_tags_recycler_view);
        rows(mine, R.id.item_my_tags_setup_my_tags_tag_name, 2);
        row(mine, R.id.item_my_tags_setup_my_tags_tag_name, "Bag").performLongClick();
        assertEquals(app.getString(R.string.my_tags_setup_tag_delete_warning), answerDialog());
        // Confirming the delete closes Bag's link.
        await(() -> !bag.isConnected());
        assertEquals("[Keys]", rows(mine, R.id.item_my_tags_setup_my_tags_tag_name, 1));
        assertNull(tags.getByMac(bag.getMac()));
        assertNull(history.getAllByMac(bag.getMac()));
        // Bag's Realm row, its history and its helper are all gone, while Keys stays connected.
        assertFalse(BluetoothHelper.hasHelper(bag.getMac()));
        assertTrue(keys.isConnected());
        screen.pause().stop().destroy();
    }

    /** Waits until the app has switched the tags' notifications on and has had a moment to take them. */
    private static void listening(BleTag... tags) throws InterruptedException {
        // Every given tag must have its notifications switched on.
        later(() -> Arrays.stream(tags).allMatch(BleTag::isListening));
        // A further 200 ms of real time passes before the caller presses the tag.
        Thread.sleep(200);
    }
}

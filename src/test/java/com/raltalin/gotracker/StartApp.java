/*
 * Drives the app under Robolectric from its launcher screen. follow builds each screen's activity,
 * leaves the previous one, runs any services that were started, reports a position, grants
 * permissions, saves a picture and applies the USER step, then reads the next app activity that
 * was started. Shared static state (tag, at and walked) links the user steps to the device setup.
 * idle advances the main looper in short slices with real sleeps so that other threads can post
 * back. The launcher is followed LAUNCHES times, and the server is stopped even if a step throws.
 */
package com.raltalin.gotracker;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.raltalin.gotracker.api.api.DefaultApi;
import com.raltalin.gotracker.domain.model.TagFunction;
import com.raltalin.gotracker.presentation.ui.activities.ContractActivity;
import com.raltalin.gotracker.presentation.ui.activities.MainActivity;
import com.raltalin.gotracker.presentation.ui.activities.MapActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagFunctionSetupActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagSetupActivity;
import com.raltalin.gotracker.presentation.ui.activities.TagsSetupActivity;
import com.raltalin.gotracker.presentation.ui.activities.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import bletag.BleTag;
import sharemap.ShareMapServer;

import static com.raltalin.gotracker.TestUtil.later;
import static com.raltalin.gotracker.TestUtil.installMapsApp;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, the host's part (not a test of the app):
 * {@code mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * Robolectric creates GoTrackerApplication; then, with the share-map server stand-in running, this
 * opens the manifest's launcher activity and follows the screens as a user's first run goes: each
 * screen that opens is saved as a PNG to target/screens/, the user allows what it asks for and
 * does the step that {@link #USER} holds for it, and the screen that this opens is followed, until
 * one opens no other screen of the app. Services the app starts are run, and bound, as the system
 * would. The phone reports its position as each screen opens, and a new tag (the tag stand-in)
 * lies beside it. A new screen on the path gets its user step in {@link #USER}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceGeocoder.class)
public class StartApp {

    /**
     * One user action on one screen. It may throw, so file or reflection errors end the run.
     */
    interface Step {
        void run(Activity activity) throws Exception;
    }

    /** The user's new tag, beside the phone. */
    static BleTag tag;
    /** Where the phone is. */
    static double[] at = {50.4501, 30.5234};
    /**
     * Set on the first MainActivity visit so the walk happens only once, even though MainActivity
     * opens on both launches.
     */
    static boolean walked;

    /** What the user does on each screen of the first run. */
    static final Map<Class<?>, Step> USER = new HashMap<>();

    static {
        // Four forward clicks, each followed by a picture named slide1 to slide4, then the start
        // button.
        USER.put(TutorialActivity.class, a -> {
            for (int i = 1; i < 5; i++) {
                click(a, R.id.tutotial_slide_forward);
                save(a, "slide" + i);
            }
            click(a, R.id.tutotial_button_start_using);
        });
        USER.put(ContractActivity.class, a -> {
            // Each of the four clicks goes through click, so the screen settles between them.
            for (int i = 0; i < 4; i++)
                click(a, R.id.contract_footer_accept_button);
        });
        USER.put(MapActivity.class, a -> {
            View map = a.findViewById(R.id.map);
            // Set before the tap, so any geocoder lookup that the tap causes gets this place.
            DeviceGeocoder.answer("Khreshchatyk 1, Kyiv", 50.4505, 30.5234);
            long t = SystemClock.uptimeMillis();
            // A down and an up 50 ms apart, at the map's horizontal centre and 60% of its height,
            // make one tap. The times come from the uptime clock that MotionEvent expects.
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() * 0.6f, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() * 0.6f, 0));
            idle();
            save(a, "home");
            click(a, R.id.map_button_continue);
        });
        USER.put(TagsSetupActivity.class, a -> {
            RecyclerView list = a.findViewById(R.id.tags_setup_recycler_view);
            // The condition given to later holds once the tag advertises and the list has at least
            // one row; the row must exist before it can be clicked.
            later(() -> tag.advertise() && list.getChildCount() > 0);
            save(a, "found");
            list.getChildAt(0).performClick();
            // After the row click, the step waits for the tag to listen before pressing it, then
            // waits until the screen has started another activity.
            later(tag::isListening);
            save(a, "press");
            press();
            later(() -> shadowOf(a).peekNextStartedActivity() != null);
        });
        USER.put(TagFunctionSetupActivity.class, a -> {
            RecyclerView list = a.findViewById(R.id.tag_function_setup_recycler_view);
            // The row index is the enum ordinal, so this depends on the list showing functions in
            // TagFunction order with that row already laid out.
            list.getChildAt(TagFunction.BREAD_CRUMS.ordinal()).performClick();
            idle();
        });
        USER.put(TagSetupActivity.class, a -> {
            ((EditText) a.findViewById(R.id.tag_setup_name)).setText("Keys");
            save(a, "named");
            click(a, R.id.tag_setup_save_button);
        });
        USER.put(MainActivity.class, a -> {
            // On the first visit the user walks away from home with the tag and presses it at two
            // places; each press pins one on the map.
            if (walked)
                return;
            walked = true;
            // For each place, at is moved and reported, and the tag is pressed once the app
            // listens again.
            for (double[] place : new double[][]{{50.4530, 30.5234}, {50.4515, 30.5270}}) {
                at = place;
                reportPosition();
                idle();
                later(tag::isListening);
                press();
            }
            idle();
            save(a, "pins");
        });
    }


    /** The user opens the app twice: the first run, then the main screen that a later launch opens. */
    static final int LAUNCHES = 2;

    /**
     * Emptied at the start of each run so only this run's pictures remain.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * Counts pictures across both launches and gives 01, 02 and so on in the file names.
     */
    private static int shots;

    private final Application app = RuntimeEnvironment.getApplication();

    @Test public void start() throws Exception {
        ShareMapServer server = new ShareMapServer(0);
        // The server's address goes into DefaultApi.basePath before the first launch, so the app's
        // API calls reach it.
        DefaultApi.basePath = server.getAddress();
        setUpDevice();
        SCREENS.mkdirs();
        for (File old : SCREENS.listFiles())
            old.delete();
        try {
            // The launcher intent comes from the manifest, so the run starts where a tap on the
            // app's icon would.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int launch = 1; launch <= LAUNCHES; launch++)
                follow(launcher);
        } finally {
            server.stop();
        }
    }

    /** Follows the screens from the one that intent opens until one opens no other screen of the app. */
    private void follow(Intent intent) throws Exception {
        ActivityController<? extends Activity> previous = null;
        // At most 30 screens per launch, so a loop between screens cannot run forever.
        for (int screens = 0; intent != null && screens < 30; screens++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Activity activity = controller.get();
            // The previous screen is left only after the new one is up; if it was finishing, leave
            // destroys it.
            if (previous != null)
                leave(previous);
            // Services started during the new screen's creation run before the position report.
            // Permissions are granted only after the screen has had its chance to ask.
            runServices();
            idle();
            reportPosition();
            idle();
            allow(controller);
            System.out.println("StartApp: screen " + activity.getClass().getSimpleName());
            save(activity, null);
            Step step = USER.get(activity.getClass());
            if (step != null)
                step.run(activity);
            idle();
            // A second pass picks up services that the user step started.
            runServices();
            intent = nextScreen(activity);
            previous = controller;
        }
        // The last screen opened no other app screen. It is paused and stopped, and it is
        // destroyed only if it is finishing.
        leave(previous);
    }

    /** The phone: Google Maps installed, Bluetooth on, location on with a fix; a new tag beside it. */
    private void setUpDevice() {
        installMapsApp();
        // The Bluetooth adapter's shadow is switched on, so the app sees Bluetooth as already
        // enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        tag = new BleTag("00:11:22:33:44:55", "ITAG");
        reportPosition();
    }

    /** The phone's location service reports where the phone is. */
    private static void reportPosition() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at[0]);
        fix.setLongitude(at[1]);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix carries the current time on both clocks and reaches the listeners the app
        // registered for GPS.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** Presses the tag's button once the app listens to it (it switches notifications on first). */
    private static void press() throws InterruptedException {
        // A real sleep, unlike idle, lets threads outside the main looper run before the press.
        Thread.sleep(200);
        tag.press();
        idle();
    }

    /**
     * The user allows each permission that the screen asks for; the system's dialog pauses the
     * screen while it shows.
     */
    private void allow(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        ShadowActivity.PermissionsRequest request, answered = null;
        // getLastRequestedPermission keeps returning the latest request, so comparing it with the
        // one already answered is what ends the loop. A screen that asks again during resume makes
        // a new request object and gets another round.
        while ((request = shadowOf(activity).getLastRequestedPermission()) != null && request != answered) {
            answered = request;
            // Paused and resumed around the result, as happens while the system's dialog covers
            // the screen.
            controller.pause();
            // The grant is recorded with the application before the callback, so
            // checkSelfPermission calls made inside onRequestPermissionsResult already see it.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            controller.resume();
            idle();
        }
    }

    /** The last screen of the app that the activity started, or null. */
    private Intent nextScreen(Activity activity) {
        Intent next = null;
        // getNextStartedActivity consumes the queue, so every started intent is drained. Only the
        // last one aimed at this package is kept; intents with no component or meant for other
        // apps are skipped.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName()))
                next = started;
        return next;
    }

    private static void leave(ActivityController<? extends Activity> controller) {
        // An activity that is not finishing stays created, like a screen left under the next one.
        controller.pause().stop();
        if (controller.get().isFinishing())
            controller.destroy();
    }

    /** The services that run, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Plays the system's part for services: creates each one the app starts, once, and hands it
     * each start and bind.
     */
    private void runServices() throws Exception {
        // Drains the queue of started services, so each start is handled once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName name = intent.getComponent();
            ServiceController<? extends Service> service = services.get(name.getClassName());
            // Each service class is built and created once, and later starts reuse it, as the
            // system would.
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create();
                services.put(name.getClassName(), service);
                // onBind's result is registered so that bindService from the app connects to this
                // same instance.
                shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(intent));
            }
            // Every start is delivered with flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private static void idle() {
        // 50 rounds of a 10 ms real sleep and 20 ms of looper time: about half a second of wall
        // time and one second of main-looper time. Work from other threads gets time to post back,
        // and delayed messages come due.
        for (int i = 0; i < 50; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        // frames runs after idle, so animations started by the click end before the next step or
        // picture.
        frames(activity);
    }

    /** Draws frames for a while, as the screen does, so that scrolls and animations run to their end. */
    private static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, so the screen must already be laid out with a
        // nonzero size; createBitmap rejects zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            // 30 steps of 20 ms move the looper clock on by 600 ms, with a draw after each step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    /** Draws the screen, as it stands, to target/screens/NN-Activity[-what].png. */
    static void save(Activity activity, String what) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third picture, taken on TutorialActivity with what "slide2", is
        // 03-TutorialActivity-slide2.png; a null what drops the suffix.
        String name = String.format("%02d-%s%s.png", ++shots, activity.getClass().getSimpleName(), what == null ? "" : "-" + what);
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("StartApp: saved target/screens/" + name);
    }
}

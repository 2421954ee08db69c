/*
 * Long-running Android service that keeps Bluetooth connections to the paired tags, reacts to
 * their events, records locations and alarm history in Realm, and raises notifications. onCreate
 * connects FusedLocation with refreshGeofences and onLocationChanged as callbacks, opens one Realm
 * shared by three interactors, and records the start time. Each start command reconnects all
 * paired tags; BluetoothHelper reports presses, losses and returns to handleTagAction, which
 * stores tag state, adds history events and notifies, with losses debounced 10 s per tag. Static
 * fields hold the home state, location interactor and geofencing tools so
 * GeofenceTransitionService and static callbacks can reach them. Bound clients get the instance
 * through GoTrackerBinder and register UI and place callbacks.
 */
package com.raltalin.gotracker.presentation.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.gms.maps.model.LatLng;
import com.raltalin.gotracker.GoTrackerApplication;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.interactors.HistoryEventInteractor;
import com.raltalin.gotracker.domain.interactors.LocationInteractor;
import com.raltalin.gotracker.domain.interactors.TagSetupInteractor;
import com.raltalin.gotracker.domain.interactors.impl.HistoryEventInteractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.LocationInteractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.TagSetupInteractorImpl;
import com.raltalin.gotracker.domain.model.AlarmType;
import com.raltalin.gotracker.domain.model.HistoryEventModel;
import com.raltalin.gotracker.domain.model.HomeStateModel;
import com.raltalin.gotracker.domain.model.LocationColor;
import com.raltalin.gotracker.domain.model.LocationModel;
import com.raltalin.gotracker.domain.model.PinType;
import com.raltalin.gotracker.domain.model.TagFunction;
import com.raltalin.gotracker.domain.model.TagLocationSettingsModel;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.presentation.ui.activities.MainActivity;
import com.raltalin.gotracker.presentation.ui.tools.bluetooth.BluetoothHelper;
import com.raltalin.gotracker.presentation.ui.tools.geolocation.FusedLocation;
import com.raltalin.gotracker.presentation.ui.tools.geolocation.GeoCoderTools;
import com.raltalin.gotracker.presentation.ui.tools.geolocation.GeofencingTools;

import io.realm.Realm;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

import rx.Observable;
import rx.functions.Action0;

import timber.log.Timber;

public class GoTrackerService extends Service {

  private static final String TAG = GoTrackerService.class.getSimpleName();

  /**
   * Static and public; runUiAction and onPlaceResolved call client callbacks only while it is
   * false.
   */
  public static boolean isActive = true;

  private final IBinder binder = new GoTrackerBinder();
  private FusedLocation fusedLocation;

  private Timer timer;
  /**
   * Latest fix from onLocationChanged, seeded in onCreate; updateTagLocation and isNearHome skip
   * their location work while it is null.
   */
  private Location lastLocation;
  private List<TagModel> tags;
  /**
   * Checked by scheduleReconnect to skip a post, and cleared after the posted connect runs.
   */
  private boolean connectScheduled = false;
  /**
   * Set by a bound client and cleared in onUnbind; run through runUiAction after tag state
   * changes.
   */
  private Action0 uiAction;
  private GeoCoderTools geoCoder;
  /**
   * Set by a bound client and cleared in onUnbind; run after a geocoded place is stored on a tag.
   */
  private Action0 placeAction;
  /**
   * Built with the looper of the thread constructing the service, which Android does on the main
   * thread; it runs the delayed lost checks and is set to null in cleanUp.
   */
  private Handler handler = new Handler();
  private Realm realm;
  /**
   * Set in onCreate; isRecentlyStarted measures elapsed time from it.
   */
  private Date startTime;
  // The delayed lost check of each tag whose loss is being debounced, by MAC.
  private HashMap<String, Runnable> lostPending = new HashMap<>();
  /**
   * Shared with GeofenceTransitionService through setHomeState; null until a geofence transition
   * or the first isAtHome call creates it.
   */
  private static HomeStateModel homeState;
  /**
   * Static so the static refreshGeofences can reach it; reassigned by each onCreate.
   */
  private static LocationInteractor locationInteractor;
  private TagSetupInteractor tagSetupInteractor;
  /**
   * Static so refreshGeofences and clearGeofences can reach it; reassigned by each onCreate.
   */
  private static GeofencingTools geofencingTools;
  private HistoryEventInteractor historyEventInteractor;

  /**
   * Returns null when mac is not a well-formed Bluetooth address, otherwise the helper
   * BluetoothHelper.getInstance gives for it.
   */
  public static BluetoothHelper getBluetoothHelper(Context context, String mac) {
    if (!BluetoothAdapter.checkBluetoothAddress(mac))
      return null;

    return BluetoothHelper.getInstance(context, mac);
  }

  public static boolean isConnected(String mac){
    return BluetoothHelper.isConnectedFor(mac);
  }

  public static boolean isConnecting(String mac){
    return BluetoothHelper.isConnectingFor(mac);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    GoTrackerApplication.initialized = true;
    fusedLocation = FusedLocation.getInstance(getApplicationContext());
    // The location callback feeds lastLocation and the reconnect check in onLocationChanged.
    fusedLocation.connect(GoTrackerService::refreshGeofences, this::onLocationChanged);
    initInteractors();
    // Seeds lastLocation so isNearHome and updateTagLocation have a fix before the first location
    // callback.
    lastLocation = getLastKnownLocation();
    startTime = new Date();
    Timber.d("onCreate");
    //**GEOCODING**
    geoCoder = new GeoCoderTools(getApplicationContext());
    geofencingTools = new GeofencingTools(getApplicationContext(), fusedLocation);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Timber.d("onStartCommand");
    // A null intent, as on a sticky restart, skips the reconnect and just keeps the service
    // sticky.
    if (intent != null) {
      Bundle b = intent.getExtras();
      if (b != null) {
        int requestCode = b.getInt("REQUEST_CODE_DISSMISS", 0);
        // The close button of the running notification sends an intent with REQUEST_CODE_DISSMISS
        // set to 2; that ends foreground mode and stops the service instead of reconnecting.
        if ((requestCode != 0) && (requestCode == 2)) {

          stopForeground(true);
          stopSelf();
          return super.onStartCommand(intent, flags, startId);
        }
      }

      connectToPairedDevices();
    }
    return START_STICKY;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    Timber.d("onTaskRemoved");
    // Removing the app's task stops the service, which leads through onDestroy to the
    // must-be-running notification.
    stopSelf();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Timber.d("onDestroy");
    cleanUp();
    // Shown on every destroy, including one caused by the notification's close button.
    showMustBeRunningNotification();
    GoTrackerApplication.initialized = false;
  }

  private void cleanUp(){
    Timber.d("cleanUp");
    // Realm closes first; the handler is nulled only after its pending lost checks are dropped,
    // and lostPending is cleared to match.
    realm.close();
    if(timer != null) {
      timer.cancel();
      timer = null;
    }
    handler.removeCallbacksAndMessages(null);
    handler = null;
    lostPending.clear();
    clearGeofences();
    fusedLocation.disconnect();
    releaseBluetooth();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    // Dropping both callbacks on unbind keeps the service from calling into a client that has
    // gone.
    uiAction = null;
    placeAction = null;

    return super.onUnbind(intent);
  }

  public Action0 getRetryAction(){
    // Hands clients a callback that re-runs the full paired-tag connect.
    return () -> connectToPairedDevices();
  }

  public void setUiAction(Action0 uiAction){
    this.uiAction = uiAction;
  }

  public void setPlaceAction(Action0 placeAction){
    this.placeAction = placeAction;
  }

  /**
   * All three interactors share the one Realm opened here, which stays open until cleanUp closes
   * it.
   */
  private void initInteractors(){
    tagSetupInteractor = new TagSetupInteractorImpl();
    locationInteractor = new LocationInteractorImpl();
    historyEventInteractor = new HistoryEventInteractorImpl();

    realm = Realm.getDefaultInstance();
    tagSetupInteractor.setRealm(realm);
    locationInteractor.setRealm(realm);
    historyEventInteractor.setRealm(realm);

    tags = tagSetupInteractor.getPaired();
  }

  private void releaseBluetooth(){
    BluetoothHelper.destroyAll();
  }

  public class GoTrackerBinder extends Binder {
    public GoTrackerService getService() {
      // Return this instance of GoTrackerService so clients can call public methods
      return GoTrackerService.this;
    }
  }

  /**
   * Called by clients; promotes the service with an ongoing, minimum-priority notification under
   * id 123 and switches FusedLocation to its background update mode.
   */
  public void startForegroundMode() {
    NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

    Timber.d("foregroundStart");
    // "miscellaneous" is the system's default channel, which apps targeting 26 or later neither
    // get nor may create, so the running notification has a channel of its own.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      mNotificationManager.createNotificationChannel(new NotificationChannel("running_channel_id", "Running", NotificationManager.IMPORTANCE_MIN));
    }
    NotificationCompat.Builder locationNotification = new NotificationCompat.Builder(getApplicationContext(), "running_channel_id");

    Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    // Request code 321 with FLAG_UPDATE_CURRENT; showMustBeRunningNotification uses the same code
    // and intent, so both share one PendingIntent.
    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 321, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    locationNotification.setSmallIcon(R.mipmap.ic_launcher)
        .setAutoCancel(false)
        .setOngoing(true)
          .setContentIntent(pendingIntent)
          .setContent(buildNotificationView())
          .setTicker("The GoTracker is started in background")
        .setPriority(Notification.PRIORITY_MIN);

    startForeground(123, locationNotification.build());

    fusedLocation.setBackgroundUpdates();
  }

  public void stopForegroundMode(){
    stopForeground(true);
    fusedLocation.setForegroundUpdates();
  }

  /**
   * Helpers for MACs no longer paired are released before each remaining tag is connected; with no
   * pairing list every helper is released.
   */
  public synchronized void connectToPairedDevices() {
    Timber.d("connectToPairedDevices");
    tags = tagSetupInteractor.getPaired();
    if(tags != null) {
      HashSet<String> macSet = new HashSet<>(tags.size());
      for (TagModel tag : tags)
        macSet.add(tag.getId());

      // clear cache from not used anymore addresses
      BluetoothHelper.releaseExcept(macSet);

      for (TagModel tag : tags) {
        connectToPairedDeviceWithCheck(tag);
      }
    } else {
      BluetoothHelper.releaseExcept(new HashSet<>());
    }
  }

  private synchronized void connectToPairedDeviceWithCheck(TagModel tag){
    Timber.d("connectToPairedDeviceWithCheck " + tag.getId());

    // Tags already connected or mid-connect are skipped, so repeated triggers from losses,
    // location updates and retries do not start a second attempt while one runs.
    if (isConnected(tag.getId()) || isConnecting(tag.getId()))
      return;

    connectToPairedDevice(tag);
  }

  private void connectToPairedDevice(TagModel tag) {
    Timber.d("connectToPairedDevice " + tag.getId());

    BluetoothHelper bluetoothHelper = BluetoothHelper.getInstance(getApplicationContext(), tag.getId());
    bluetoothHelper.setTagActionListener(this::handleTagAction);
    // If the first connect call returns false the same call is made once more; in both, the error
    // callback in that position logs and schedules a reconnect of all tags.
    boolean connected = bluetoothHelper.connect(tag.getId(), true, () -> {}, e -> Timber.e(e, null), () -> {}, () -> {}, (e) -> {Timber.e(e, null); scheduleReconnect();}, (s) -> {});
    if(!connected)
      bluetoothHelper.connect(tag.getId(), true, () -> {}, e -> Timber.e(e, null), () -> {}, () -> {}, (e) -> {Timber.e(e, null); scheduleReconnect();}, (s) -> {});
    tag.isConnected();
  }

  private synchronized void handleTagAction(BluetoothHelper.TagActionInfo tagActionInfo) {
    // Settings are picked by isAtHome from the home or outside set; null settings silence every
    // alarm and record NO_PIN.
    TagModel tag = tagSetupInteractor.getByMac(tagActionInfo.getAddress());
    if(tag == null) {
      Timber.w("tag is null, mac = " + tagActionInfo.getAddress());
      return;
    }
    TagLocationSettingsModel settings = isAtHome() ? tag.getTagSetting().getSettingsOnMyLocations()
        :tag.getTagSetting().getSettingsOutsideLocation();
    int titleResId = R.string.alarm_notification_title_parking_pressed;
    switch (tagActionInfo.getAction()) {
      case IS_PRESSED:
        Timber.d("handleAction IS_PRESSED "+ tag.getId());
        updateTagLocation(tag, true, true, true, true);
        if(settings != null && settings.isSoundAlarmIfPressed()) {
          // PARKING keeps the parking title, BREAD_CRUMS uses the bread-crumbs title, and any
          // other function the plain pressed title.
          titleResId = !tag.getTagFunction().equals(TagFunction.PARKING) ?
                  tag.getTagFunction().equals(TagFunction.BREAD_CRUMS)? R.string.alarm_notification_title_bread_crumbs_pressed
                          : R.string.alarm_notification_title_pressed
                  : titleResId;
          showAlarmNotification(titleResId, tag.getName(), settings.getSoundIfPressed());
        }
        // Recorded even when no alarm sounds.
        addAlarmHistoryEvent(AlarmType.IS_PRESSED, tag.getId(), settings != null ? settings.getPinType() : PinType.NO_PIN);
        break;
      case IS_LOST:
        Timber.d("handleAction IS_LOST "+ tag.getId());
        // Marks the tag not ready and disconnected while still recording the location, then tries
        // to reconnect at once.
        updateTagLocation(tag, false, true, false, true);
        connectToPairedDeviceWithCheck(tag);
        // Lost events are debounced per tag. A repeat loss while this tag's check is pending
        // cancels it and restarts the 10 s wait; the checks of other tags go on.
        if(lostPending.containsKey(tag.getId()))
          handler.removeCallbacks(lostPending.remove(tag.getId()));

        final Location lastKnownLocation = getLastKnownLocation();
        // Parking-only tags skip the debounce: a pinned LAST_PIN entry replaces earlier pins and,
        // when settings exist, the alarm sounds at once with the pressed sound.
        if(tag.isParkingOnly()){
          addHistoryEvent(AlarmType.IS_LOST, tag.getId(), PinType.LAST_PIN);
          if(settings != null)
            showAlarmNotification(R.string.alarm_notification_title_parking_pressed, tag.getName(), settings.getSoundIfPressed());
        } else {
          // Example: a loss at 0 s posts this for 10 s; a return at 4 s removes it with no alarm;
          // a second loss at 6 s replaces it and it fires at 16 s, then drops its own entry.
          Runnable lostCheck = () -> {
            onTagLost(tag, settings, lastKnownLocation);
            lostPending.remove(tag.getId());
          };
          lostPending.put(tag.getId(), lostCheck);
          handler.postDelayed(lostCheck, 10000);
        }
        break;
      case IS_NEAR_AGAIN:
        Timber.d("handleAction IS_FOUND "+ tag.getId());
        updateTagLocation(tag, true, true, true, true);
        if(tag.isParkingOnly())
          historyEventInteractor.unpinAllByMac(tag.getId());

        // A return within the 10 s window only cancels the pending lost check, so a brief drop
        // raises neither alarm; otherwise the found alarm and history entry follow, except within
        // 5 s of onCreate.
        if(lostPending.containsKey(tag.getId())) {
          handler.removeCallbacks(lostPending.remove(tag.getId()));
        } else if(!isRecentlyStarted()){
          if(settings != null && settings.isSoundAlarmIfFound())
            showAlarmNotification(R.string.alarm_notification_title_near_again, tag.getName(), settings.getSoundIfFound());
          addAlarmHistoryEvent(AlarmType.IS_FOUND, tag.getId(), settings != null ? settings.getPinType() : PinType.NO_PIN);
        }
        break;
      case ACTIVE:
        Timber.d("handleAction ACTIVE");
        break;
      case INACTIVE:
        Timber.d("handleAction INACTIVE");
        break;
    }
  }

  /**
   * Drops every registered geofence and re-adds them from the stored locations; with none stored,
   * no geofence stays registered.
   */
  public static void refreshGeofences(){
    geofencingTools.removeAll();
    final List<LocationModel> locations = locationInteractor.getAll();
    if(locations != null && !locations.isEmpty())
      geofencingTools.setGeofences(locations);
  }

  /**
   * Each fix replaces lastLocation before the tags are checked, so any location saved for
   * connected tags uses this fix.
   */
  public void onLocationChanged(Location location){
    lastLocation = location;
    reconnectIfMissing();
  }

  public static void clearGeofences(){
    geofencingTools.removeAll();
  }

  private boolean isRecentlyStarted(){
    Date date = new Date();
    // Example: started at t, an event at t+3 s counts as recent; at t+5 s it no longer does.
    return date.getTime() - startTime.getTime() < 5000;
  }

  /**
   * Runs from the handler 10 s after a loss if the tag has not returned: optional alarm, client
   * refresh, history entry and another reconnect attempt.
   */
  private void onTagLost(TagModel tag, TagLocationSettingsModel settings, Location lastKnownLocation){
    if(settings != null && settings.isSoundAlarmIfLost())
      showAlarmNotification(R.string.alarm_notification_title_lost, tag.getName(), settings.getSoundIfLost());
    runUiAction();
    addAlarmHistoryEvent(AlarmType.IS_LOST, tag.getId(), settings != null ? settings.getPinType() : PinType.NO_PIN);
    connectToPairedDeviceWithCheck(tag);
  }

  /**
   * Always stores a pinned event after unpinning the tag's earlier events, so this entry becomes
   * its only pin; coordinates stay 0,0 without a known location.
   */
  private void addHistoryEvent(AlarmType alertType, String tagMac, PinType pinType){
    final Location lastKnownLocation = getLastKnownLocation();
    double lat = 0;
    double lng = 0;

    if(lastKnownLocation != null) {
      lat = lastKnownLocation.getLatitude();
      lng = lastKnownLocation.getLongitude();
    }
    historyEventInteractor.unpinAllByMac(tagMac);

    HistoryEventModel event = new HistoryEventModel(0, tagMac, alertType, new Date(), lat, lng, pinType, "", true);
    historyEventInteractor.add(event);
  }

  private void addAlarmHistoryEvent(AlarmType alertType, String tagMac, PinType pinType) {
    final Location lastKnownLocation = getLastKnownLocation();
    double lat = 0;
    double lng = 0;

    if(lastKnownLocation != null) {
      lat = lastKnownLocation.getLatitude();
      lng = lastKnownLocation.getLongitude();
    }
    // Only presses pin: EVERY_PIN keeps earlier pins, LAST_PIN unpins them first so just the
    // newest press stays pinned, and lost or found events are stored unpinned.
    boolean isPinned = false;
    if(alertType.equals(AlarmType.IS_PRESSED)) {
      if (pinType.equals(PinType.EVERY_PIN)) {
        isPinned = true;
      } else if (pinType.equals(PinType.LAST_PIN)) {
        isPinned = true;
        historyEventInteractor.unpinAllByMac(tagMac);
      }
    }

    HistoryEventModel event = new HistoryEventModel(0, tagMac, alertType, new Date(), lat, lng, pinType, "", isPinned);
    historyEventInteractor.add(event);
  }

  /**
   * Uses the last cached tag list: connected tags get a fresh location without informing clients,
   * and any disconnected tag schedules a reconnect of all tags.
   */
  private void reconnectIfMissing(){
    boolean needToReconnect = false;
    if(tags != null) {
      for (TagModel tag : tags) {
        if(isConnected(tag.getId())) {
          updateTagLocation(tag, true, true, true, false);
          continue;
        }
        needToReconnect = true;
      }
    }
    if(needToReconnect){
      scheduleReconnect();
    }
  }

  /**
   * Does nothing while Bluetooth is off or absent; otherwise posts connectToPairedDevices to the
   * main looper, skipping the post while connectScheduled is set.
   */
  private synchronized void scheduleReconnect(){
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
      if(connectScheduled)
        return;
      new android.os.Handler(Looper.getMainLooper()).post(() -> {
        connectToPairedDevices();
        connectScheduled = false;
      });
    }
  }

  /**
   * Stores a copy of the tag with the ready and connected flags set; when pushHistory is true and
   * a fix exists it also saves a gray LocationModel, attaches it, and starts a reverse geocode
   * answered in onPlaceResolved.
   */
  private void updateTagLocation(TagModel tagModel, boolean isActive, boolean pushHistory, boolean connected, boolean shouldInform) {
    Timber.d("updateTagLocation " + tagModel.getId());
    TagModel updatedTag = new TagModel(tagModel);
    updatedTag.setReady(isActive);
    updatedTag.setConnected(connected);
    if(pushHistory && lastLocation != null) {
      Timber.v("Latitude = " + lastLocation.getLatitude() + " Longitude = " + lastLocation.getLongitude());
      // LocationModel takes longitude before latitude here.
      LocationModel locationModel = new LocationModel(0, lastLocation.getLongitude(),
          lastLocation.getLatitude(),
          GoTrackerApplication.defaultCity,
          null,
          new Date(),
          LocationColor.GRAY.toString());

      locationInteractor.add(locationModel);
      updatedTag.setLocation(locationModel);

      //**GEOCODING**
      geoCoder.reverseGeocodeTag(tagModel.getId(), new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), this::onPlaceResolved);
    }
    tagSetupInteractor.update(updatedTag);

    if(shouldInform)
      runUiAction();
  }

  /**
   * Observable.empty completes on subscription, so uiAction runs synchronously on this thread; an
   * exception it throws is logged by doOnError and then swallowed by the empty error handler.
   */
  private void runUiAction(){
    if(!isActive && uiAction != null) {
      Observable.empty()
          .doOnCompleted(uiAction)
          .doOnError((e) -> {
            Timber.e(e, null);
          })
          .subscribe(o -> {
          }, (e) -> {
          });
    }
  }

  private RemoteViews buildNotificationView() {
    RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
    remoteViews.setImageViewResource(R.id.custom_notification_image, R.mipmap.ic_launcher);
    remoteViews.setTextViewText(R.id.custom_notification_title, getString(R.string.title_running));
    remoteViews.setImageViewResource(R.id.custom_notification_button, R.drawable.ic_close);
    Intent close_Intent = new Intent(getApplicationContext(), GoTrackerService.class);

    // The value 2 is what onStartCommand tests to stop the service.
    int REQUEST_CODE_DISSMISS = 2;
    close_Intent.putExtra("REQUEST_CODE_DISSMISS", REQUEST_CODE_DISSMISS);
    PendingIntent invoke_close = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_DISSMISS, close_Intent, 0);
    remoteViews.setOnClickPendingIntent(R.id.custom_notification_button, invoke_close);
    return remoteViews;
  }

  private void showAlarmNotification(int namedResId, String tagName, int sound) {
    NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel = new NotificationChannel("some_channel_id", "Some Channel", NotificationManager.IMPORTANCE_MAX);

      mNotificationManager.createNotificationChannel(notificationChannel);
    }

    // The sound argument is used as a resource id inside an android.resource URI for this package.
    Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + sound);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "some_channel_id");

    Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 322, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    builder.setSmallIcon(R.mipmap.ic_small)
        .setContentTitle(String.format(getString(namedResId), tagName))
        .setContentText(getString(R.string.alarm_notification_content_text))
        .setSound(soundUri)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent);

    Notification notification = builder.build();

    NotificationManager mNotifyMgr = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
    // Id 1 is shared with showMustBeRunningNotification, so each alarm or must-be-running notice
    // replaces the one before.
    int requestID = 1;
    mNotifyMgr.notify(requestID, notification);
  }

  private void showMustBeRunningNotification() {
    NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel = new NotificationChannel("some_channel_id", "Some Channel", NotificationManager.IMPORTANCE_MAX);

      mNotificationManager.createNotificationChannel(notificationChannel);
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "some_channel_id");

    Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 321, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    builder.setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(getString(R.string.notification_must_be_running_text))
        .setAutoCancel(true)
        .setStyle(new NotificationCompat.BigTextStyle()
            .bigText(getString(R.string.notification_must_be_running_text)))
        .setContentIntent(pendingIntent);

    Notification notification = builder.build();

    NotificationManager mNotifyMgr = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
    int requestID = 1;
    mNotifyMgr.notify(requestID, notification);
  }

  //**FUSED LOCATION**
  private Location getLastKnownLocation() {
    if (fusedLocation == null) {
      return null;
    }

    return fusedLocation.getLastLocation();
  }


  //**GEOCODING**
  private void onPlaceResolved(GeoCoderTools.TagPlace place){
    // The place's name is used as the tag MAC; updateTagLocation passes the tag id to
    // reverseGeocodeTag for this lookup.
    TagModel tag = tagSetupInteractor.getByMac(place.getName());
    TagModel updatedTag = new TagModel(tag);
    updatedTag.setPlace(place.getLocality());

    tagSetupInteractor.update(updatedTag);

    // Like runUiAction, placeAction runs synchronously and only while isActive is false.
    if(!isActive && placeAction != null)
      Observable.empty()
          .doOnCompleted(placeAction)
          .doOnError((e) -> {
            Timber.e(e, null);
          })
          .subscribe();
  }

  /**
   * Until a geofence transition sets the shared state, the first call derives it from the distance
   * to stored locations; after that the stored value is returned, changed only by setHomeState.
   */
  public boolean isAtHome(){
    if(homeState == null)
      homeState = new HomeStateModel(isNearHome());

    return homeState.getActive();
  }

  public static void setHomeState(boolean active){
    if(homeState == null)
      homeState = new HomeStateModel(active);
    else
      homeState.setActive(active);
  }

  /**
   * Accuracy under 50 m needs a stored location within 100 m, over 50 m within 200 m; exactly 50 m
   * matches neither. Example: accuracy 30 m at 120 m away is not home, accuracy 80 m at 150 m is.
   */
  private boolean isNearHome(){
    if(lastLocation == null)
      return false;

    // distanceBetween writes the distance in metres to results[0].
    float[] results = new float[3];
    for (LocationModel locationModel : locationInteractor.getAll()){
      Location.distanceBetween(locationModel.getLatitude(), locationModel.getLongtitude(), lastLocation.getLatitude(), lastLocation.getLongitude(), results);

      Timber.d("isTagAtHome dist = %f"+results[0]);
      if((lastLocation.getAccuracy() < 50 && results[0] < 100) || (lastLocation.getAccuracy() > 50 && results[0] < 200))
        return true;
    }
    return false;
  }
}

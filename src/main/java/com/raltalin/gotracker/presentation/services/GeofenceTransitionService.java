/*
 * Turns Play services geofence transitions into home-state updates, user notifications and an
 * app-wide broadcast. Each intent is handled on the IntentService worker thread: the event is
 * parsed and dropped on error or for any transition other than enter or exit. For every triggering
 * fence the shared home flag in GoTrackerService is set, a notification may be shown, and the
 * transition is broadcast. Exits always notify. Enters notify only when a paired tag reports a
 * Bluetooth connection, a check that reads Realm through the interactor set up in onCreate and is
 * posted through mainThread.
 */
package com.raltalin.gotracker.presentation.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.executor.MainThread;
import com.raltalin.gotracker.domain.interactors.TagSetupInteractor;
import com.raltalin.gotracker.domain.interactors.impl.TagSetupInteractorImpl;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.presentation.ui.activities.MainActivity;
import com.raltalin.gotracker.threading.MainThreadImpl;

import io.realm.Realm;

import java.util.List;

import timber.log.Timber;

public class GeofenceTransitionService extends IntentService {

  private static final String TAG = GeofenceTransitionService.class.getSimpleName();

  private MainThread mainThread;
  /**
   * Filled by hasActiveTag each time it runs; holds the last paired-tag list it read.
   */
  List<TagModel> tags;
  private TagSetupInteractor tagSetupInteractor;
  /**
   * Opened in onCreate and closed in onDestroy; the tag interactor reads through it.
   */
  private Realm realm;

  public GeofenceTransitionService() {
    super(TAG);
  }

  @Override public void onCreate() {
    super.onCreate();
    mainThread = MainThreadImpl.getInstance();
    tagSetupInteractor = new TagSetupInteractorImpl();
    // Realm instances are confined to the thread that opens them, and onCreate runs on the main
    // thread, which is why the paired-tag lookup in onHandleIntent is posted through mainThread
    // rather than done on the worker thread.
    realm = Realm.getDefaultInstance();
    tagSetupInteractor.setRealm(realm);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    realm.close();
  }

  @Override protected void onHandleIntent(Intent intent) {

    GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
    // An event reporting an error carries no usable transition, so the intent is dropped after
    // logging.
    if (geofencingEvent.hasError()) {
      Timber.w("GeofencingEventError: Invalid location permission.\n"
          + " You need to use ACCESS_FINE_LOCATION with geofences");
      return;
    }

    int transition = geofencingEvent.getGeofenceTransition();
    // Only enter and exit transitions are handled
    if(transition == Geofence.GEOFENCE_TRANSITION_ENTER
    || transition == Geofence.GEOFENCE_TRANSITION_EXIT){

      final List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
      // The whole handling repeats per triggering fence, so two fences entered together set the
      // flag twice, post two checks and send two broadcasts; the notifications share id 0, so the
      // later one replaces the earlier.
      for (Geofence fence : triggeringGeofences) {
        Timber.v("onHandle:" + fence.getRequestId());

        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
          // The home flag is set at once on the worker thread; only the notification waits on the
          // posted tag check.
          GoTrackerService.setHomeState(true);
          mainThread.post(() -> {
            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER && hasActiveTag())
              showNotification(transition);
          });
        } else {
          GoTrackerService.setHomeState(false);
          // Leaving needs no tag check, so the exit notification is shown straight from the worker
          // thread.
          showNotification(transition);
        }
        // Sent for both kinds, after the shared home flag is already updated.
        broadcastTransition(transition);
      }
    }
  }

  /**
   * Returns true as soon as any paired tag's MAC is reported connected by GoTrackerService; a null
   * or empty pairing list gives false.
   */
  private boolean hasActiveTag() {
    tags = tagSetupInteractor.getPaired();

    if (tags == null)
      return false;

    for (TagModel tagModel : tags) {
      if (GoTrackerService.isConnected(tagModel.getId()))
        return true;
    }
    return false;
  }

  private void showNotification(int transition) {
    NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    // Channels exist only from API 26; creating a channel whose id already exists does not add a
    // second one, so this can run on every call.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel = new NotificationChannel("some_channel_id", "Some Channel", NotificationManager.IMPORTANCE_MAX);

      mNotificationManager.createNotificationChannel(notificationChannel);
    }

    NotificationCompat.Builder locationNotification = new NotificationCompat.Builder(getApplicationContext(), "some_channel_id");

    Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    int titleId = getTitleRes(transition);
    int textId = getTextRes(transition);

    locationNotification.setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(titleId))
            .setContentText(getString(textId))
            .setContentIntent(pendingIntent)
            .setVibrate(new long[] { 1000, 1000})
            .setAutoCancel(true);

    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // Fixed id 0 means each new geofence notification replaces the previous one instead of
    // stacking.
    mNotifyMgr.notify(0, locationNotification.build());

    Timber.v(String.format("notification built:%d %s", 0, getString(titleId) + " " + getString(textId)));
  }

  private void broadcastTransition(int transition) {
    // The action is the package name, so receivers must register for that exact action; the
    // transition constant travels in the transitionType extra.
    Intent stateIntent = new Intent(getPackageName());
    stateIntent.putExtra("transitionType", transition);
    sendBroadcast(stateIntent);
  }

  /**
   * Only ENTER and EXIT reach here from onHandleIntent; any other value falls back to the
   * left-geofence strings.
   */
  private int getTitleRes(int transition) {
    switch (transition) {
      case Geofence.GEOFENCE_TRANSITION_ENTER:
        return R.string.notification_enter_geofence_title;

      case Geofence.GEOFENCE_TRANSITION_EXIT:
        return R.string.notification_left_geofence_title;

      default:
        return R.string.notification_left_geofence_title;
    }
  }

  /**
   * Mirrors getTitleRes for the body text, with the same fallback.
   */
  private int getTextRes(int transition) {
    switch (transition) {
      case Geofence.GEOFENCE_TRANSITION_ENTER:
        return R.string.notification_enter_geofence_text;

      case Geofence.GEOFENCE_TRANSITION_EXIT:
        return R.string.notification_left_geofence_text;

      default:
        return R.string.notification_left_geofence_text;
    }
  }
}

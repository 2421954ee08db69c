/*
 * Keeps one helper per BLE address in a static map, and each helper scans for tags, connects,
 * discovers services, subscribes to notifications and writes bytes through RxAndroidBle
 * observables. getInstance() hands out or replaces a helper. connect() stores the callbacks,
 * starts watching device state and builds a shared connection observable, and findServices() then
 * leads to onServicesDiscovered(). For parking devices that method emits one synthetic value; for
 * others it looks up the notify and write characteristics. The connection, state, discovery,
 * notification and write chains all take disconnectSubject as their takeUntil argument, so
 * resetSubscriptions() ends them together. State changes feed onConnected, connectionSubject and
 * IS_LOST/IS_NEAR_AGAIN tag actions, and notifications become IS_PRESSED actions after a
 * double-press check on TP devices.
 */
package com.raltalin.gotracker.presentation.ui.tools.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.polidea.rxandroidble.RxBleScanResult;
import com.polidea.rxandroidble.internal.util.UUIDUtil;
import com.polidea.rxandroidble.utils.ConnectionSharingAdapter;
import com.raltalin.gotracker.GoTrackerApplication;
import com.raltalin.gotracker.presentation.ui.utils.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

import timber.log.Timber;

/**
 * Instances come only from getInstance(), which also sets macAddress. The static methods share the
 * class lock, so map reads, map changes and the pending-removal mark never interleave.
 */
public class BluetoothHelper  {
    private static final String TAG = "BluetoothHelper";
    /**
     * Keyed by MAC address, or by the key "TagScanner" until connect() moves that helper to a real
     * address. getHelpers() creates it on first use and destroyAll() sets it back to null.
     */
    private static HashMap<String, BluetoothHelper> helpers;
    private Context context;

    /**
     * Double-press state read only by onNotificationReceived(). clickCount is 0 or 1, and
     * firstClickTime holds the time of the first press of a possible pair, or null once a press
     * has been delivered.
     */
    private Date firstClickTime = null;
    private int clickCount = 0;
    private RxBleClient bleClient;

    private RxBleDevice device;
    /**
     * Shared through ConnectionSharingAdapter, so discovery, notification setup and writes join
     * one connection instead of opening more. clearSubscriptions() nulls it when the connection is
     * unsubscribed, which lets the next connect() build a new one.
     */
    private Observable<RxBleConnection> connectionObservable;
    /**
     * Set by onWriteServiceFound() to the 0x2A06 characteristic of service 0x1802. While it is
     * null, writeCharacteristic() sends nothing.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Each emission ends every chain that is subscribed with it as its takeUntil argument. Being a
     * PublishSubject, it does not replay, so chains subscribed after an emission stay alive.
     */
    private PublishSubject<Void> disconnectSubject = PublishSubject.create();
    private Subscription scanSubscription;
    private Subscription notificationSubscription;
    private Subscription stateSubscription;
    private Subscription deviceStateSubscription;
    /**
     * Stored together by connect(), but only when it goes on to connect. A call made while already
     * connected leaves the earlier callbacks in place.
     */
    private Action1<byte[]> onNotification;
    private Action1<Throwable> onError;
    private Action0 onReady;
    private Action0 onConnected;
    private Action0 onDisconnected;
    private Action0 onNotificationSetUp;

    /**
     * Set when discovery reports eight or more GATT services. isTpDevice() consults it only when
     * the device reports no name.
     */
    private boolean hasExtendedServices;

    /**
     * Holds the previous state. onConnectionStateChange() compares it with the new state and
     * overwrites it only as its last step. Because it starts at DISCONNECTED, the first change to
     * CONNECTED counts as a regained connection.
     */
    private RxBleConnection.RxBleConnectionState connectionState = RxBleConnection.RxBleConnectionState.DISCONNECTED;

    /**
     * SerializedSubject lets the state chain and the discovery chain call onNext from different
     * threads. It carries false for every state except CONNECTED, and true only from
     * onServicesDiscovered().
     */
    private Subject<Boolean, Boolean> connectionSubject = new SerializedSubject<>(PublishSubject.create());

    /**
     * The map key under which this helper is stored. It starts as the address given to
     * getInstance() and changes only in connect() when it was "TagScanner".
     */
    private String macAddress;

    private boolean characteristicFound;

    private Action1<TagActionInfo> onTagAction;

    /**
     * Holds at most one address. getInstance() for it releases and replaces the helper,
     * releaseExcept() skips it, and the isConnectedFor()/isConnectingFor() queries report false
     * for it.
     */
    private static String pendingRemovalAddress;

    /**
     * Built again by each connect() that actually connects. The same instance is changed and
     * re-emitted for every tag action, so a listener that keeps it sees its action change with
     * later events.
     */
    private TagActionInfo tagInfo;

    public enum TagAction {
        IS_PRESSED, IS_LOST, IS_NEAR_AGAIN, INACTIVE, ACTIVE, DEFAULT
    }

    /**
     * Pairs a tag event with the address of the device it came from. The action can change; the
     * address cannot.
     */
    public static class TagActionInfo {
        private TagAction action;
        private String address;

        public TagActionInfo(TagAction action, String address) {
            this.action = action;
            this.address = address;
        }

        public TagAction getAction() {
            return action;
        }

        public void setAction(TagAction action) {
            this.action = action;
        }

        public String getAddress() {
            return address;
        }
    }

    final UUIDUtil uuidUtil = new UUIDUtil();

    /**
     * Each entry is scanned with its own filter. The first also names the service whose 0xffe1
     * characteristic receives notifications.
     */
    private static final UUID[] scanServiceUuids = {Util.uuidFromShortId(0xffe0), Util.uuidFromShortId(0x6666)};
    /**
     * The service searched for the 0x2A06 write characteristic.
     */
    private static final UUID[] serviceUuids = {Util.uuidFromShortId(0x1802)};

    private BluetoothHelper(Context context) {
        this.context = context;

        bleClient = GoTrackerApplication.getBleClient(this.context);
    }

    private static synchronized Map<String, BluetoothHelper> getHelpers() {
        if(helpers == null) {
            helpers = new HashMap<>();
        }
        return helpers;
    }

    /**
     * Returns the helper for the given address, creating a new one if none exists
     * or the address is pending removal.
     */
    public static synchronized BluetoothHelper getInstance(Context context, String macAddress) {
        // Example: after setPendingRemoval("A"), getInstance(ctx, "A") releases the stored helper
        // for "A", drops it, clears the mark and returns a new helper. A second call then returns
        // that new helper.
        BluetoothHelper helper = getHelpers().get(macAddress);

        if(pendingRemovalAddress != null && pendingRemovalAddress.equals(macAddress)) {
            if(helper != null) helper.release();

            getHelpers().remove(macAddress);
            helper = null;

            pendingRemovalAddress = null;
        }

        if(helper == null) {
            // The context of the first caller is kept. Later calls for the same address return
            // this helper even when they pass a different context.
            helper = new BluetoothHelper(context);
            helper.macAddress = macAddress;
            getHelpers().put(macAddress, helper);
        }

        return helper;
    }

    public static synchronized void setPendingRemoval(String address) {
        // Only one address can be pending, and a later call replaces the earlier one. A null
        // address throws NullPointerException from the String constructor.
        pendingRemovalAddress = new String(address);
    }

    public static synchronized void clearPendingRemoval(String address) {
        // Clears the mark only when it names this address, so clearing another address leaves the
        // pending one untouched.
        if(pendingRemovalAddress != null && pendingRemovalAddress.equals(address)) {
            pendingRemovalAddress = null;
        }
    }

    public static synchronized boolean hasHelper(String macAddress) {
        // Returns true even while the address is pending removal, unlike isConnectedFor().
        return getHelpers().get(macAddress) != null;
    }

    public static synchronized boolean isConnectedFor(String macAddress) {
        // A pending address reports false even while its helper still exists and its device is in
        // state CONNECTED.
        if(pendingRemovalAddress != null && pendingRemovalAddress.equals(macAddress)) {
            return false;
        }

        BluetoothHelper helper = getHelpers().get(macAddress);

        if(helper == null) {
            return false;
        }

        return helper.isConnected();
    }

    public static synchronized boolean isConnectingFor(String macAddress) {
        // Uses the same pending-removal rule as isConnectedFor() before asking the helper for its
        // live state.
        if(pendingRemovalAddress != null && pendingRemovalAddress.equals(macAddress)) {
            return false;
        }

        BluetoothHelper helper = getHelpers().get(macAddress);

        if(helper == null) {
            return false;
        }

        return helper.isConnecting();
    }

    /**
     * Releases every helper, including "TagScanner" and any pending one, then drops the map so the
     * next getHelpers() starts empty.
     */
    public static synchronized void destroyAll() {
        if(helpers == null) {
            return;
        }

        for(BluetoothHelper helper : helpers.values()) {
            helper.release();
        }

        helpers.clear();
        helpers = null;
    }

    /**
     * Releases all helpers except the tag scanner, the pending device and the given addresses.
     */
    public static synchronized void releaseExcept(Set<String> macAddressesExceptions) {
        if(helpers == null) {
            return;
        }

        // Entries are removed through the iterator, so the map can shrink during the loop without
        // a ConcurrentModificationException.
        Iterator<String> iterator = helpers.keySet().iterator();

        while(iterator.hasNext()) {
            String address = iterator.next();
            // *****************
            // Do not release the tag scanner
            // *****************
            if(address.equals("TagScanner")) {
                continue;
            }

            // *****************
            // Do not release the pending device if any
            // *****************
            if(pendingRemovalAddress != null && address.equals(pendingRemovalAddress)) {
                continue;
            }

            if(macAddressesExceptions.contains(address)) {
                continue;
            }

            BluetoothHelper helper = helpers.get(address);

            if(helper != null) {
                helper.release();
            }

            // Runs for every entry that was not skipped, including one whose value is null.
            iterator.remove();
        }
    }

    /**
     * Release all used resources, notification subscription
     * and disconnect from BLE Device.
     */
    private void release() {
        // Order: any scan is stopped, the notification subscription is dropped when connected, and
        // then disconnectSubject is signalled so the connection-related chains end.
        stopScanning();

        clearNotificationSubscription();
        resetSubscriptions();
    }

    public void setTagActionListener(Action1<TagActionInfo> onTagAction) {
        // Set apart from connect() and kept across reconnects. While it is null, no tag-action
        // events are sent.
        this.onTagAction = onTagAction;
    }

    /**
     * Start scanning for services broadcasted by devices
     */
    public void startScanning(Action1<RxBleScanResult> onResult, Action1<Throwable> onError) {
        Timber.d("startScanning");
        // A second call while scanSubscription is set stops the running scan and starts no new
        // one. onError receives a new Throwable instead, and the call after it scans again.
        if (isScanning()) {
            stopScanning();

            // Observable.just(...).subscribe(onError) hands the Throwable to onError as a plain
            // value, synchronously on the calling thread.
            Observable.just(new Throwable()).subscribe(onError);
        } else {
            // Each UUID in scanServiceUuids is passed to scanBleDevices in its own array, not both in
            // one array.
            scanSubscription = bleClient.scanBleDevices(new UUID[]{scanServiceUuids[0]})
                    .mergeWith(bleClient.scanBleDevices(new UUID[]{scanServiceUuids[1]}))
                    .observeOn(Schedulers.computation())
                    .distinct(rxBleScanResult -> rxBleScanResult.getBleDevice().getMacAddress())
                    .flatMap(result -> {

                        // Because of distinct(), this runs once per MAC address for the life of
                        // this scan subscription, so a device matched by both filters, or
                        // advertising repeatedly, reaches onResult only once. Logging runs on the
                        // computation scheduler and results arrive on the main thread.
                        Timber.v("Found device with name %s and mac address %s ",
                                result.getBleDevice().getName() == null ? "UNKNOWN" : result.getBleDevice().getName().trim(),
                                result.getBleDevice().getMacAddress());

                        // just(result) passes each result through unchanged; the flatMap is only a
                        // place to log.
                        return Observable.just(result);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onResult, onError);
        }
    }

    public boolean connect(
            String macAddress,
            boolean isAutoConnect,
            Action0 onConnected,
            Action1<Throwable> onError,
            Action0 onDisconnected,
            Action0 onReady,
            Action1<Throwable> servicesError,
            Action1<byte[]> onNotification) {
        // Same as the full overload, with no notification-setup callback.
        return connect(macAddress, isAutoConnect, onConnected, onError, onDisconnected, onReady, servicesError, onNotification, null);
    }

    /**
     * Connects to the device; returns false if it was already connected.
     */
    public boolean connect(
            String macAddress,
            boolean isAutoConnect,
            Action0 onConnected,
            Action1<Throwable> onError,
            Action0 onDisconnected,
            Action0 onReady,
            Action1<Throwable> servicesError,
            Action1<byte[]> onNotification,
            Action0 onNotificationSetUp) {

        // A helper stored under "TagScanner" is re-keyed to the real address on its first connect,
        // and any helper already stored there is overwritten in the map. Any other mismatch is
        // only logged, and the helper keeps its own address.
        if(!this.macAddress.equals(macAddress)) {
            if(this.macAddress.equals("TagScanner")) {
                this.macAddress = macAddress;
                getHelpers().put(macAddress, this);

                getHelpers().remove("TagScanner");
            } else {
                Timber.w("Change mac?!?!");
            }
        }

        // When already connected, the new callbacks are not stored. Instead disconnectSubject is
        // signalled, and every chain here takes it as its takeUntil argument.
        if(isConnected()) {
            resetSubscriptions();

            return false;
        }

        Timber.d("connectToBleDevice");

        this.onConnected = onConnected;
        this.onDisconnected = onDisconnected;
        this.onReady = onReady;
        this.onError = onError;
        this.onNotification = onNotification;
        this.onNotificationSetUp = onNotificationSetUp;

        // The action starts as DEFAULT. The address is the one passed in, which after the
        // re-keying above equals this.macAddress.
        tagInfo = new TagActionInfo(TagAction.DEFAULT, macAddress);
        characteristicFound = false;

        // Unsubscribes a running scan but leaves scanSubscription set. isScanning() therefore
        // stays true until stopScanning() or clearSubscriptions() nulls it, and a following
        // startScanning() takes its stop branch.
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
        }

        // The device is got once per helper. Its state chain is built again only after
        // resetSubscriptions() has ended it, and keeps the onError passed in when it was built.
        if(device == null) {
            device = bleClient.getBleDevice(macAddress);
        }
        if(deviceStateSubscription == null) {
            deviceStateSubscription = device.observeConnectionStateChanges()
                    .takeUntil(disconnectSubject)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(e -> Timber.e(e, null))
                    .subscribe(state -> {
                        onConnectionStateChange(state);
                    }, onError);
        }

        if(connectionObservable == null) {
            // The connection starts only when findServices() subscribes below. The sharing adapter
            // lets later chains join that connection instead of opening a second one.
            connectionObservable = device.establishConnection(context, isAutoConnect)
                    .takeUntil(disconnectSubject)
                    .doOnUnsubscribe(() -> {
                        // When the shared connection is unsubscribed, connectionObservable is
                        // nulled, so the next connect() builds a new one and runs discovery again.
                        clearSubscriptions();
                    })
                    .doOnError(e -> {
                        Timber.w("Error mRxBleConnectionObservable, %s - %s error....", device.getName().trim(), device.getMacAddress());
                        Timber.e(e, null);
                    })
                    .compose(new ConnectionSharingAdapter());

            // Discovery is started only when a new connection observable is built here. Reusing an
            // existing observable starts no second discovery.
            findServices(servicesError);
        }

        return true;
    }

    public synchronized void findServices(Action1<Throwable> servicesError) {
        Timber.d("findServices");
        // Does nothing before connect() has built the connection observable. The method is
        // synchronized on the helper, like onServicesDiscovered().
        if(connectionObservable == null) {
            return;
        }

        // *********************
        // If connection is not done yet, the disconnect subject is able to stop it
        // *********************
        connectionObservable
                .flatMap(rxBleConnection -> rxBleConnection.discoverServices())
                .takeUntil(disconnectSubject)
                .doOnError(e -> Timber.e(e, null))
                .subscribe(
                        services -> onServicesDiscovered(services),
                        servicesError
                );
    }

    /**
     * Subscribe to the specified characteristic.
     * @param characteristic
     */
    public void subscribeToCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Both delays run on the main looper. Counting the 100 ms from onSubscribeServiceFound(),
        // setup starts about 2.1 s after discovery, and each retry for a missing observable adds 1
        // s plus another 2 s. If the device is not CONNECTED when the timer fires, nothing is
        // retried.
        Timber.v("subscribe " + getDeviceAddress());
        // *********************
        // Subscribe after a delay; retry later while the connection observable is missing
        // *********************
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Timber.d("subscribing now");

                if(connectionObservable == null) {
                    Timber.w("missing connnection observable");

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            subscribeToCharacteristic(characteristic);
                        }
                    }, 1000);
                } else if (isConnected()) {
                    Timber.d("subscribe isConnected");

                    // doOnNext fires once when setup succeeds, before any data arrives, and the
                    // inner flatMap then forwards the bytes of every notification. The chain ends
                    // only through disconnectSubject or an error, and each call sets up a further
                    // chain.
                    connectionObservable
                            .flatMap(rxBleConnection -> rxBleConnection.setupNotification(characteristic))
                            .doOnNext(characteristicNotificationObservable -> notifyNotificationReady())
                            .takeUntil(disconnectSubject)
                            .flatMap(characteristicNotificationObservable -> characteristicNotificationObservable)
                            .doOnError(e -> Timber.e(e, null))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(bytes -> onNotificationReceived(bytes), e -> logError(e));
                }
                else {
                    Timber.w("Missing connection");
                }
            }
        }, 2000);
    }

    /**
     * characteristicUuid is only passed on to onWriteSuccess(). The bytes always go to the stored
     * writeCharacteristic, whatever UUID is given.
     */
    public void writeCharacteristic(UUID characteristicUuid, byte[] response) {
        Timber.d("writeCharacteristics");

        if(connectionObservable == null) {
            return;
        }

        // Without state CONNECTED or a found 0x2A06 characteristic, the data is dropped and no callback
        // runs.
        if(isConnected() && writeCharacteristic != null) {
            connectionObservable
                    .flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(writeCharacteristic, response))
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeUntil(disconnectSubject)
                    .subscribe(
                            bytes -> onWriteSuccess(characteristicUuid),
                            e -> onWriteFailure(e)
                    );
        }
    }

    public void write(byte[] data) {
        // Writes to the 0x2A06 characteristic found during discovery, under the same conditions as
        // writeCharacteristic().
        writeCharacteristic(Util.uuidFromShortId(0x2A06), data);
    }

    public void stopScanning() {
        Timber.d("stopScanning()");
        if(isScanning()) {
            scanSubscription.unsubscribe();
        }

        // Nulled in both branches, so isScanning() reads false afterwards.
        scanSubscription = null;
    }

    public void clearNotificationSubscription() {
        // Outside state CONNECTED, the subscription field is left as it is.
        if (isConnected()) {
            if (notificationSubscription != null) {
                notificationSubscription.unsubscribe();
            }

            notificationSubscription = null;
        }
    }

    public void resetSubscriptions() {
        // notificationSubscription is unsubscribed here but not nulled. The signal below then ends
        // every connection, discovery, notification and write chain still subscribed.
        if(notificationSubscription != null) {
            notificationSubscription.unsubscribe();
        }

        disconnectSubject.onNext(null);
        // The signal ends the state chain as well; the next connect() builds it again.
        deviceStateSubscription = null;
    }

    private boolean isScanning() {
        return scanSubscription != null;
    }

    public boolean isConnecting() {
        Timber.v("isConnecting mConnectionStateOld = " + connectionState + " " + getDeviceAddress());

        // The state comes from device.getConnectionState(). The connectionState field is only logged here.
        boolean result = device != null && device.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTING;

        Timber.v("isConnecting result = " + result + " " + getDeviceAddress());

        return result;
    }

    public boolean isConnected() {

        // Reads the live state from the RxBleDevice, so it is false until connect() has obtained a
        // device.
        boolean result = device != null && device.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;


        Timber.v("isConnected = " + result + " " + getDeviceAddress());

        return result;
    }

    public void subscribeConnectionState(Action1<Boolean> onNext) {
        // Only values emitted after this call arrive, because connectionSubject does not replay. A
        // second call replaces the stored subscription without ending the first.
        stateSubscription = connectionSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(onNext);
    }

    public void unsubscribeConnectionState() {
        // Needs an earlier subscribeConnectionState() call, because stateSubscription starts as
        // null.
        stateSubscription.unsubscribe();
    }

    /**
     * Returns true for a device named TP_X or, if the name is missing,
     * a device with extended services.
     * @return
     */
    public boolean isTpDevice() {
        // Needs connect() to have set device first. Because of trim(), a name with spaces around
        // "TP_X" still matches.
        String name = device.getBluetoothDevice().getName();

        if(name != null) {
            return name.trim().equals("TP_X");
        } else {
            if(hasExtendedServices) {
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean isParkingDevice() {
        String name = device.getBluetoothDevice().getName();

        if(name == null) {
            return false;
        }

        name = name.trim();

        // The match is exact after trim and case-sensitive: " iPark " matches, "ipark" does not.
        return name.equals("SBSCARHLDR") || name.equals("iPark");
    }

    private void onNotificationReceived(byte[] bytes) {
        if (isTpDevice()) {
            Timber.i("Double click needed");

            // Example for a TP device: a press at t=0 only sets clickCount to 1. A second press at
            // t=500 ms passes, since 500 ≤ 800, falls through to delivery and resets the counter.
            // A second press at t=900 ms instead starts a new pair. Notifications from other
            // devices are always delivered.
            switch (clickCount) {
                case 0:
                    clickCount = 1;
                    firstClickTime = new Date();

                    return;

                case 1:
                    if (firstClickTime == null) {
                        clickCount = 0;

                        return;
                    } else if ((new Date().getTime() - firstClickTime.getTime()) > 800) {
                        clickCount = 1;
                        firstClickTime = new Date();

                        return;
                    }
            }
        }

        Timber.v("onNotificationReceived " + tagInfo.getAddress());

        // Delivered synchronously to onNotification. The shared tagInfo is then marked IS_PRESSED
        // and sent to the tag listener.
        Observable
                .just(bytes)
                .subscribe(onNotification);

        tagInfo.setAction(TagAction.IS_PRESSED);

        if (onTagAction != null) {
            Observable
                    .just(tagInfo)
                    .doOnError(e -> Timber.e(e, null))
                    .subscribe(onTagAction);
        }

        // Reset after every delivered press, so the next notification starts a new pair.
        clickCount = 0;
        firstClickTime = null;
    }

    private void onConnectionStateChange(RxBleConnection.RxBleConnectionState state) {
        Timber.d(this.toString() + " onConnectionStateChange " + state.toString() + " " + tagInfo.getAddress());

        // true reaches connectionSubject only from onServicesDiscovered(). Every state other than
        // CONNECTED sends false here.
        if(state.equals(RxBleConnection.RxBleConnectionState.CONNECTED)) {
            // onConnected runs synchronously when the empty observable completes. No true value is
            // sent to connectionSubject here.
            Observable
                    .empty()
                    .doOnCompleted(onConnected)
                    .subscribe();

            Timber.v("mConnectionSubject.onNext(true);");
        } else {

            connectionSubject.onNext(false);

            Timber.v("mConnectionSubject.onNext(false);");
        }

        Timber.v("onConnectionStateChange " + connectionState.toString() + " " + tagInfo.getAddress());

        if(onTagAction != null) {
            // IS_NEAR_AGAIN fires on a move from CONNECTING, DISCONNECTED or DISCONNECTING into
            // CONNECTED. IS_LOST fires on a move from CONNECTED into any of those three.
            if(state.equals(RxBleConnection.RxBleConnectionState.CONNECTED)) {
                // *****************
                // Regain connection
                // *****************
                if(connectionState.equals(RxBleConnection.RxBleConnectionState.CONNECTING) || connectionState.equals(RxBleConnection.RxBleConnectionState.DISCONNECTED) || connectionState.equals(RxBleConnection.RxBleConnectionState.DISCONNECTING)) {
                    tagInfo.setAction(TagAction.IS_NEAR_AGAIN);
                    Observable
                            .just(tagInfo)
                            .doOnError(e -> Timber.e(e, null))
                            .subscribe(onTagAction);
                }
            } else {
                // *****************
                // Lost connection
                // *****************
                if(connectionState.equals(RxBleConnection.RxBleConnectionState.CONNECTED)) {
                    if(state.equals(RxBleConnection.RxBleConnectionState.CONNECTING) || state.equals(RxBleConnection.RxBleConnectionState.DISCONNECTED) || state.equals(RxBleConnection.RxBleConnectionState.DISCONNECTING)) {
                        tagInfo.setAction(TagAction.IS_LOST);
                        Observable
                                .just(tagInfo)
                                .doOnError(e -> Timber.e(e, null))
                                .subscribe(onTagAction);
                    }
                }
            }
        }

        connectionState = state;
    }

    /**
     * Runs when the shared connection is unsubscribed. After this, writeCharacteristic() and
     * findServices() return early, and the onDisconnected from the last connect() runs on the main
     * thread.
     */
    private void clearSubscriptions() {
        Timber.d("clearSubscription");
        scanSubscription = null;

        notificationSubscription = null;

        connectionObservable = null;

        Observable
                .empty()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(onDisconnected)
                .subscribe();
    }

    /**
     * Runs on the discovery chain's thread and is synchronized on the helper. It does nothing
     * unless the device is CONNECTED at this moment.
     */
    private synchronized void onServicesDiscovered(RxBleDeviceServices rxBleDeviceServices) {
        Timber.v("onConnectionReceived " + tagInfo.getAddress());

        if(isConnected()) {
            connectionSubject.onNext(true);

            Observable
                    .empty()
                    .doOnCompleted(onReady)
                    .subscribe();

            String name;

            // The name is looked up through the client by tagInfo's address. A missing name
            // becomes an empty string, which matches neither parking name.
            if(bleClient.getBleDevice(tagInfo.getAddress()).getName() != null) {
                name = bleClient.getBleDevice(tagInfo.getAddress()).getName().trim();
            } else {
                name = "";
            }

            if(name.equals("SBSCARHLDR") || name.equals("iPark")) {
                Timber.d(" isConnected");

                if(connectionObservable != null) {
                    // Parking devices use no characteristic: each connection emission is mapped to
                    // one ten-byte array. That array signals notification setup and is passed to
                    // onNotification on the main thread.
                    connectionObservable
                            .flatMap(rxBleConnection -> Observable.just(new byte[10]))
                            .doOnNext(bytes -> notifyNotificationReady())

                            .takeUntil(disconnectSubject)

                            .doOnError(e -> Timber.e(e, null))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(bytes -> Observable.just(bytes).subscribe(onNotification), e -> logError(e));
                }

                return;
            } else {
                // Each lookup is a separate subscription. A failed lookup goes to the onError
                // given to the connect() call that stored it.
                rxBleDeviceServices.getService(scanServiceUuids[0]).subscribe(
                        service -> onSubscribeServiceFound(service),
                        onError
                );

                rxBleDeviceServices.getService(serviceUuids[0]).subscribe(
                        service -> onWriteServiceFound(service),
                        onError
                );

                // Eight or more discovered services marks the device as having extended services,
                // which isTpDevice() uses for unnamed devices.
                if(rxBleDeviceServices.getBluetoothGattServices().size() >= 8) {
                    hasExtendedServices = true;
                }
            }
        }
    }

    private void onSubscribeServiceFound(BluetoothGattService service) {
        // Only characteristic 0xffe1 of the scanned service is used. If it is missing, no
        // notification is set up and nothing is retried.
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(Util.uuidFromShortId(0xffe1));

        Timber.v("onServiceFound " + getDeviceAddress());

        if (characteristic != null) {
            // Short delay before subscribing
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        subscribeToCharacteristic(characteristic);
                    }
                }, 100);
        }
    }

    private void onWriteServiceFound(BluetoothGattService service) {
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(Util.uuidFromShortId(0x2A06));

        Timber.v("onServiceFound " + getDeviceAddress());

        if (characteristic != null) {
            // characteristicFound and writeCharacteristic are set together, and only when the
            // 0x2A06 characteristic exists.
            characteristicFound = true;
            writeCharacteristic = characteristic;
        }
    }

    private String getDeviceAddress() {
        // Returns an empty string before connect() has obtained a device. It appears only in log
        // lines.
        return device ==  null ? "" : device.getMacAddress();
    }

    private void onWriteSuccess(UUID characteristicUUID) {
        // Only logs, so callers of writeCharacteristic() get no success or failure signal.
        Timber.d("onWriteSuccess");
    }

    private void onWriteFailure(Throwable e) {
        Timber.w("onWriteFailure");
    }

    /**
     * Called from the notification-setup and parking chains, which may run off the main thread. A
     * non-null callback is therefore posted to the main looper.
     */
    private void notifyNotificationReady() {
        Timber.v("notificationHasBeenSetUp " + getDeviceAddress());

        if(onNotificationSetUp != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onNotificationSetUp.call();
                }
            });
        }
    }

    /**
     * Log error
     * @param e
     */
    private void logError(Throwable e) {
        Timber.e(e, null);
    }
}

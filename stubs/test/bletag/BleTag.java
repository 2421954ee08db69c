/*
 * Stand-in for a Bluetooth LE tag (a device), compiled with the tests only. It plays the tag
 * against Robolectric's Bluetooth shadows, so that the real RxAndroidBle and the app's own code
 * run: it shows up in the scans that are running (service 0xffe0 and its name in the advertised
 * data), accepts a connection (the GATT callback hears "connected"), offers the services 0xffe0
 * (notify characteristic 0xffe1 with its configuration descriptor) and 0x1802 (write
 * characteristic 0x2A06), sends a notification when pressed once the app has switched
 * notifications on, and drops the connection when taken out of range; back in range it answers
 * the connection attempt that is waiting.
 */
package bletag;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class BleTag {
    private static final int GATT_CONN_TIMEOUT = 8;
    private static final int GATT_ERROR = 133;

    private final BluetoothDevice device;
    private final String name;
    private boolean inRange = true;
    private boolean refusing;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic button;
    private boolean connected;

    public BleTag(String mac, String name) {
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
    }

    public String getMac() {
        return device.getAddress();
    }

    /** Sends one advertisement to every running scan; false when none is running. */
    public boolean advertise() {
        // Each call sends one advertisement, where a real tag advertises again and again on its
        // own.
        if (!inRange || shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty())
            return false;
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xe0, (byte) 0xff}, 0, 7);
        record.write(name.length() + 1);
        record.write(0x09);
        record.write(name.getBytes(), 0, name.length());
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
            callback.onLeScan(device, -60, Arrays.copyOf(record.toByteArray(), 62));
        return true;
    }

    /** Connection attempts are answered with an error while refusing. */
    public void refuseConnections(boolean refusing) {
        this.refusing = refusing;
    }

    /** Connected, with notifications on 0xffe1 switched on by the app. */
    public synchronized boolean isListening() {
        return isConnected() && Arrays.equals(button.getDescriptor(uuid(0x2902)).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** Presses the button: a notification on 0xffe1 when the app listens. */
    public synchronized void press() {
        if (!isListening())
            return;
        button.setValue(new byte[]{1});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, button);
    }

    /** Drops the connection; connection attempts wait until the tag is back in range. */
    public synchronized void outOfRange() {
        // The loss is reported at once here, where a real link drops only after its supervision
        // timeout.
        inRange = false;
        if (isConnected())
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, GATT_CONN_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED);
        connected = false;
        gatt = null;
    }

    /** Answers the connection attempt that is waiting, if any. */
    public synchronized void backInRange() {
        inRange = true;
        if (gatt != null)
            answer(gatt);
    }

    /** True while a connection stands that the app has not closed. */
    public synchronized boolean isConnected() {
        return connected && !shadowOf(gatt).isClosed();
    }

    private synchronized void onConnectGatt(BluetoothGatt newGatt) {
        BluetoothGattService tagService = new BluetoothGattService(uuid(0xffe0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic newButton = new BluetoothGattCharacteristic(uuid(0xffe1),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        newButton.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        tagService.addCharacteristic(newButton);
        BluetoothGattService alertService = new BluetoothGattService(uuid(0x1802), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        alertService.addCharacteristic(new BluetoothGattCharacteristic(uuid(0x2A06),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(newGatt).addDiscoverableService(tagService);
        shadowOf(newGatt).addDiscoverableService(alertService);
        shadowOf(newGatt).allowCharacteristicNotification(newButton);
        // A new link replaces the one that the app closed.
        gatt = newGatt;
        button = newButton;
        connected = false;
        // The answer comes later, as over the air, on the main looper.
        if (inRange)
            new Handler(Looper.getMainLooper()).post(() -> answer(newGatt));
    }

    private synchronized void answer(BluetoothGatt toGatt) {
        if (toGatt != gatt || connected || shadowOf(toGatt).isClosed())
            return;
        connected = !refusing;
        if (refusing)
            gatt = null;
        shadowOf(toGatt).getGattCallback().onConnectionStateChange(toGatt, refusing ? GATT_ERROR : BluetoothGatt.GATT_SUCCESS,
                refusing ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_CONNECTED);
    }

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortId));
    }
}

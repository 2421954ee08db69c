/*
 * Subclasses say what to do once Bluetooth is on. requestBluetoothEnable either calls that at once
 * or starts the system's enable dialog through the given activity, whose onActivityResult must
 * then handle the answer.
 */
package com.raltalin.gotracker.presentation.ui.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks the system to switch Bluetooth on when it is off.
 */
public abstract class BluetoothEnableRequest {

    /**
     * onBluetoothEnabled() runs here only when Bluetooth is already on. Otherwise the system's
     * request returns under request code 1.
     */
    public void requestBluetoothEnable(AppCompatActivity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter also takes the request branch.
        if (adapter != null && adapter.isEnabled()) {
            onBluetoothEnabled();
        } else {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        }
    }

    public abstract void onBluetoothEnabled();
}

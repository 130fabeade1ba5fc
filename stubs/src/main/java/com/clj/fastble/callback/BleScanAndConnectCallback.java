// Replacement for the FastBle library's scan-and-connect callback in this project, written from
// the app's callers; not the library itself.
package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/**
 * Steps of BleManager.scanAndConnect, all called on the main thread.
 */
public abstract class BleScanAndConnectCallback {

    /** false when a scan is already running or Bluetooth can't scan. */
    public abstract void onScanStarted(boolean success);

    /** The device matching the scan rule was found. */
    public abstract void onScanning(BleDevice bleDevice);

    /** The scan ended: the matching device, or null when none was found in time. */
    public abstract void onScanFinished(BleDevice scanResult);

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    /** Connected and services discovered: gatt.getServices() is filled. */
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}

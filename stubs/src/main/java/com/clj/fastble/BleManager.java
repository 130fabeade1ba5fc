// Replacement for the FastBle library's manager in this project, written from the app's callers
// over Android's Bluetooth LE API; not the library itself.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scans for the device named by the scan rule, connects to it and discovers its services, turns
 * on notifications of a characteristic and writes to another.
 * <p>
 * Android calls, in order: BluetoothAdapter.getBluetoothLeScanner().startScan(null, settings,
 * scanCallback) (no filters: the name rule is checked on each result, by the scan record's device
 * name, else BluetoothDevice.getName()); on a match stopScan(scanCallback) and
 * device.connectGatt(context, false, gattCallback); on STATE_CONNECTED gatt.discoverServices();
 * on onServicesDiscovered the caller hears onConnectSuccess. notify():
 * gatt.setCharacteristicNotification(characteristic, true), then the characteristic's 0x2902
 * descriptor gets ENABLE_NOTIFICATION_VALUE and gatt.writeDescriptor(descriptor); success on
 * onDescriptorWrite. write(): characteristic.setValue(data), gatt.writeCharacteristic(characteristic);
 * success on onCharacteristicWrite. Values arrive through onCharacteristicChanged. Disconnecting
 * is gatt.disconnect() then gatt.close().
 * <p>
 * Every callback to the caller runs on the main thread; events from Android are posted there
 * first, so none is delivered inside the call that caused it.
 */
public class BleManager {
    /**
     * Runs one LE scan and one GATT connection per device address (the connections map), with
     * every step moved onto the main-thread handler. Unlike FastBle, whose write call without a
     * split flag cuts data longer than 20 bytes into packets, write here sends the whole array in
     * a single writeCharacteristic call.
     */
    private static final String TAG = "BleManager";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private boolean logEnabled;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();

    private ScanCallback activeScan;
    private Runnable scanTimeout;
    /** Bumped by disconnectAllDevice and destroy, so pending reconnects of earlier ones stop. */
    private int generation;
    private final Map<String, Connection> connections = new LinkedHashMap<>();

    private BleManager() {
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        if (context != application) {
            // A new application (a new process, or a new test): nothing of the old one is valid.
            activeScan = null;
            scanTimeout = null;
            connections.clear();
            generation++;
        }
        context = application;
        handler = new Handler(Looper.getMainLooper());
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    /** A failed connection is tried again count more times, interval ms apart. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = Math.max(count, 0);
        reConnectInterval = Math.max(interval, 0);
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    /** Time allowed for a notify or write to be answered. */
    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    // ------------------------------ scan and connect ------------------------------

    public void scanAndConnect(BleScanAndConnectCallback callback) {
        if (activeScan != null || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            callback.onScanStarted(false);
            return;
        }
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        BleScanRuleConfig rule = scanRuleConfig;
        ScanCallback scan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                handler.post(() -> onFound(this, rule, result, callback));
            }

            @Override
            public void onScanFailed(int errorCode) {
                handler.post(() -> {
                    if (activeScan == this) {
                        log("scan failed: " + errorCode);
                        stopScan();
                        callback.onScanFinished(null);
                    }
                });
            }
        };
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        activeScan = scan;
        try {
            scanner.startScan(null, settings, scan);
        } catch (RuntimeException e) {
            log("startScan refused: " + e);
            activeScan = null;
            callback.onScanStarted(false);
            return;
        }
        log("scan started");
        callback.onScanStarted(true);
        if (rule.getScanTimeOut() > 0) {
            scanTimeout = () -> {
                if (activeScan == scan) {
                    log("scan timed out");
                    stopScan();
                    callback.onScanFinished(null);
                }
            };
            handler.postDelayed(scanTimeout, rule.getScanTimeOut());
        }
    }

    private void onFound(ScanCallback scan, BleScanRuleConfig rule, ScanResult result,
                         BleScanAndConnectCallback callback) {
        if (activeScan != scan) {
            return;
        }
        BluetoothDevice device = result.getDevice();
        String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
        if (name == null) {
            try {
                name = device.getName();
            } catch (SecurityException e) {
                name = null;
            }
        }
        if (!rule.matchesName(name)) {
            return;
        }
        log("found " + name + " " + device.getAddress());
        stopScan();
        BleDevice bleDevice = new BleDevice(device, name);
        callback.onScanning(bleDevice);
        callback.onScanFinished(bleDevice);
        callback.onStartConnect();
        connect(bleDevice, callback, reConnectCount);
    }

    private void stopScan() {
        ScanCallback scan = activeScan;
        activeScan = null;
        if (scanTimeout != null) {
            handler.removeCallbacks(scanTimeout);
            scanTimeout = null;
        }
        if (scan == null || bluetoothAdapter == null) {
            return;
        }
        try {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scan);
            }
        } catch (RuntimeException e) {
            log("stopScan refused: " + e);
        }
    }

    private void connect(BleDevice bleDevice, BleScanAndConnectCallback callback, int retriesLeft) {
        Connection old = connections.remove(bleDevice.getMac());
        if (old != null) {
            old.close();
        }
        Connection connection = new Connection(bleDevice, callback, retriesLeft);
        connections.put(bleDevice.getMac(), connection);
        log("connecting " + bleDevice.getMac());
        connection.gatt = bleDevice.getDevice().connectGatt(context, false, connection.gattCallback);
        if (connection.gatt == null) {
            connection.fail(new BleException(BleException.ERROR_CODE_GATT, "connectGatt returned null"));
            return;
        }
        handler.postDelayed(connection.connectTimeout, connectOverTime);
    }

    // ------------------------------ notify and write ------------------------------

    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        Connection connection = connected(bleDevice);
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.find(serviceUuid, notifyUuid);
        if (characteristic == null) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    connection == null ? "device not connected" : "characteristic not found"));
            return;
        }
        if (connection.pendingNotify != null) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "another notify is in progress"));
            return;
        }
        if (!connection.gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "setCharacteristicNotification failed"));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "characteristic has no 0x2902 descriptor"));
            return;
        }
        UUID uuid = characteristic.getUuid();
        connection.notifyCallbacks.put(uuid, callback);
        connection.pendingNotify = uuid;
        handler.postDelayed(connection.notifyTimeout, operateTimeout);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!connection.gatt.writeDescriptor(descriptor)) {
            connection.finishNotify(false, "writeDescriptor failed");
        }
    }

    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        Connection connection = connected(bleDevice);
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.find(serviceUuid, writeUuid);
        if (characteristic == null) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    connection == null ? "device not connected" : "characteristic not found"));
            return;
        }
        if (connection.pendingWrite != null) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "another write is in progress"));
            return;
        }
        connection.pendingWrite = callback;
        connection.pendingWriteUuid = characteristic.getUuid();
        connection.pendingWriteData = data;
        handler.postDelayed(connection.writeTimeout, operateTimeout);
        characteristic.setValue(data);
        if (!connection.gatt.writeCharacteristic(characteristic)) {
            connection.finishWrite(false, "writeCharacteristic failed");
        }
    }

    // ------------------------------ disconnect ------------------------------

    /** Closes every connection (and connection attempt); connected devices get onDisConnected(true, ...). */
    public void disconnectAllDevice() {
        generation++;
        List<Connection> all = new ArrayList<>(connections.values());
        connections.clear();
        for (Connection connection : all) {
            boolean wasConnected = connection.connected;
            connection.close();
            if (wasConnected) {
                connection.callback.onDisConnected(true, connection.bleDevice, connection.gatt, BluetoothGatt.GATT_SUCCESS);
            }
        }
    }

    /** Stops a running scan and closes every connection; init sets the manager up again. */
    public void destroy() {
        stopScan();
        disconnectAllDevice();
        handler.removeCallbacksAndMessages(null);
    }

    private Connection connected(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return connection != null && connection.connected ? connection : null;
    }

    private void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }

    /** One device's GATT client and its pending operations. */
    private class Connection {
        final BleDevice bleDevice;
        final BleScanAndConnectCallback callback;
        final int retriesLeft;
        final int startGeneration = generation;
        BluetoothGatt gatt;
        boolean connected;
        boolean closed;

        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        UUID pendingNotify;
        BleWriteCallback pendingWrite;
        UUID pendingWriteUuid;
        byte[] pendingWriteData;

        final Runnable connectTimeout = () -> fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "connect timeout"));
        final Runnable notifyTimeout = () -> finishNotify(false, "notify timeout");
        final Runnable writeTimeout = () -> finishWrite(false, "write timeout");

        final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                handler.post(() -> onStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                handler.post(() -> onDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                UUID uuid = descriptor.getCharacteristic() != null ? descriptor.getCharacteristic().getUuid() : null;
                handler.post(() -> {
                    if (isCurrent() && uuid != null && uuid.equals(pendingNotify)) {
                        finishNotify(status == BluetoothGatt.GATT_SUCCESS, "descriptor write status " + status);
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                UUID uuid = characteristic.getUuid();
                handler.post(() -> {
                    if (isCurrent() && uuid.equals(pendingWriteUuid)) {
                        finishWrite(status == BluetoothGatt.GATT_SUCCESS, "characteristic write status " + status);
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                byte[] value = characteristic.getValue();
                changed(characteristic.getUuid(), value == null ? new byte[0] : value.clone());
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
                characteristic.setValue(value);
                changed(characteristic.getUuid(), value.clone());
            }
        };

        Connection(BleDevice bleDevice, BleScanAndConnectCallback callback, int retriesLeft) {
            this.bleDevice = bleDevice;
            this.callback = callback;
            this.retriesLeft = retriesLeft;
        }

        boolean isCurrent() {
            return !closed && connections.get(bleDevice.getMac()) == this;
        }

        void onStateChange(BluetoothGatt g, int status, int newState) {
            if (!isCurrent()) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (connected) {
                    return;
                }
                gatt = g;
                log("connected, discovering services");
                if (!g.discoverServices()) {
                    fail(new BleException(BleException.ERROR_CODE_GATT, "discoverServices failed"));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                if (connected) {
                    log("disconnected by the device, status " + status);
                    connections.remove(bleDevice.getMac());
                    close();
                    callback.onDisConnected(false, bleDevice, g, status);
                } else {
                    fail(new BleException(BleException.ERROR_CODE_GATT, "connection state " + newState + ", status " + status));
                }
            }
        }

        void onDiscovered(BluetoothGatt g, int status) {
            if (!isCurrent() || connected) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(new BleException(BleException.ERROR_CODE_GATT, "service discovery status " + status));
                return;
            }
            handler.removeCallbacks(connectTimeout);
            connected = true;
            log("services discovered: " + g.getServices().size());
            callback.onConnectSuccess(bleDevice, g, status);
        }

        void changed(UUID uuid, byte[] value) {
            handler.post(() -> {
                BleNotifyCallback notifyCallback = isCurrent() ? notifyCallbacks.get(uuid) : null;
                if (notifyCallback != null) {
                    notifyCallback.onCharacteristicChanged(value);
                }
            });
        }

        BluetoothGattCharacteristic find(String serviceUuid, String characteristicUuid) {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        }

        void finishNotify(boolean success, String reason) {
            UUID uuid = pendingNotify;
            if (uuid == null) {
                return;
            }
            pendingNotify = null;
            handler.removeCallbacks(notifyTimeout);
            BleNotifyCallback notifyCallback = success ? notifyCallbacks.get(uuid) : notifyCallbacks.remove(uuid);
            if (notifyCallback == null) {
                return;
            }
            if (success) {
                notifyCallback.onNotifySuccess();
            } else {
                notifyCallback.onNotifyFailure(new BleException(
                        reason.contains("timeout") ? BleException.ERROR_CODE_TIMEOUT : BleException.ERROR_CODE_GATT, reason));
            }
        }

        void finishWrite(boolean success, String reason) {
            BleWriteCallback writeCallback = pendingWrite;
            byte[] data = pendingWriteData;
            if (writeCallback == null) {
                return;
            }
            pendingWrite = null;
            pendingWriteUuid = null;
            pendingWriteData = null;
            handler.removeCallbacks(writeTimeout);
            if (success) {
                // Always reports packet 1 of 1 whatever the data length. FastBle's default write
                // splits data over 20 bytes and calls onWriteSuccess once for each packet with
                // that packet's index and the total.
                writeCallback.onWriteSuccess(1, 1, data);
            } else {
                writeCallback.onWriteFailure(new BleException(
                        reason.contains("timeout") ? BleException.ERROR_CODE_TIMEOUT : BleException.ERROR_CODE_GATT, reason));
            }
        }

        /** A connection attempt failed: try again while retries are left, else tell the caller. */
        void fail(BleException exception) {
            if (!isCurrent()) {
                return;
            }
            log("connect failed: " + exception);
            connections.remove(bleDevice.getMac());
            close();
            if (retriesLeft > 0) {
                handler.postDelayed(() -> {
                    if (generation == startGeneration && !connections.containsKey(bleDevice.getMac())) {
                        connect(bleDevice, callback, retriesLeft - 1);
                    }
                }, reConnectInterval);
            } else {
                callback.onConnectFail(bleDevice, exception);
            }
        }

        /** Drops pending operations and releases the GATT client, without telling anyone. */
        void close() {
            closed = true;
            connected = false;
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(notifyTimeout);
            handler.removeCallbacks(writeTimeout);
            pendingNotify = null;
            pendingWrite = null;
            notifyCallbacks.clear();
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }
    }
}

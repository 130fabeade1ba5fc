/*
 * Connects to a BikeLock from the test stubs through FastBle's BleManager under Robolectric and
 * checks the exact bytes each BleSendMsgUtils command writes. connect scans for the lock by its
 * advertised name, drains the main looper so the connection completes, and returns the connected
 * BleDevice. Each send is followed by idle so its write lands before the next one. frame builds
 * each expected frame by hand, independently of the code under test, and disconnect destroys the
 * BleManager singleton so no connection carries into another test.
 */
package com.tortanix.bike.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.ble.BikeLock;

/** Job 34: the bytes each BleSendMsgUtils command writes to the lock. */
@RunWith(RobolectricTestRunner.class)
public class BleFrameTest {
    /**
     * Lock id sent in every command; its eleven ASCII bytes sit between the prefix and the
     * parameter, so for the 0x0F commands the body is 1+1+1+11+1 = 15 bytes.
     */
    private static final String ID = "86012345678";

    @After
    public void disconnect() {
        BleManager.getInstance().destroy();
    }

    /** AA 55, prefix, id's ASCII bytes, parameter, sum of those body bytes mod 256, 55 AA. */
    private static byte[] frame(int length, int command, int parameter) {
        // Worked checksum for length 0x0F, command 0x03 and parameter 0x00: the digit characters
        // add 528 + 50 = 578, the other bytes add 15 + 3 + 1 + 0 = 19, and 597 % 256 = 85, so the
        // checksum byte is 0x55.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(length);
        body.write(command);
        body.write(0x01);
        body.writeBytes(ID.getBytes(StandardCharsets.US_ASCII));
        body.write(parameter);
        int sum = 0;
        for (byte b : body.toByteArray()) {
            // Masking with 0xFF turns Java's signed bytes into 0–255, so bytes above 0x7F add
            // their unsigned value rather than a negative one.
            sum += b & 0xFF;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xAA);
        frame.write(0x55);
        frame.writeBytes(body.toByteArray());
        frame.write(sum % 256);
        frame.write(0x55);
        frame.write(0xAA);
        return frame.toByteArray();
    }

    private static BleDevice connect(BikeLock lock) {
        // The one-element array lets the anonymous callback hand the device back; it is set only
        // in onConnectSuccess, so a failed or unfinished connection leaves null for the assertion
        // to report.
        BleDevice[] device = new BleDevice[1];
        BleManager manager = BleManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        manager.initScanRule(new BleScanRuleConfig.Builder().setDeviceName(true, "B100001").setScanTimeOut(5000).build());
        manager.scanAndConnect(new BleScanAndConnectCallback() {
            @Override public void onScanStarted(boolean success) { }
            @Override public void onScanning(BleDevice bleDevice) { }
            @Override public void onScanFinished(BleDevice scanResult) { }
            @Override public void onStartConnect() { }
            @Override public void onConnectFail(BleDevice bleDevice, BleException exception) { }
            @Override public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                device[0] = bleDevice;
            }
            @Override public void onDisConnected(boolean active, BleDevice bleDevice, BluetoothGatt gatt, int status) { }
        });
        // Runs queued main-looper work so the scan and connect callbacks fire before the device is
        // read.
        idle();
        assertNotNull("lock not connected", device[0]);
        return device[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyCommandWritesItsFrame() {
        // Enables the shadow adapter before the lock advertises and the scan begins.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BikeLock lock = new BikeLock("AA:BB:CC:DD:EE:01", "B100001", null);
        lock.advertise();
        BleDevice device = connect(lock);

        // The last argument becomes the parameter byte: "0", "1" and "2" appear as 0x00, 0x01 and
        // 0x02 in the expected frames.
        BleSendMsgUtils.send_unlock(device, ID, "0");
        idle();
        BleSendMsgUtils.send_lock(device, ID, "1");
        idle();
        BleSendMsgUtils.send_battery_unlock(device, ID, "2");
        idle();
        // The two jingmo commands share command 0x07 and differ only in their parameter: 0x01 for
        // on and 0x02 for off.
        BleSendMsgUtils.send_jingmo_on(device, ID);
        idle();
        BleSendMsgUtils.send_jingmo_off(device, ID);
        idle();
        BleSendMsgUtils.send_restart(device, ID);
        idle();
        List<Boolean> written = new ArrayList<>();
        // This overload reports the write result; a list holding exactly one true shows the
        // callback ran once, with success.
        BleSendMsgUtils.send_battery_unlock(device, ID, "2", new BleSendMsgUtils.OnWriteConsumer() {
            @Override
            public void accept(boolean success) {
                written.add(success);
            }
        });
        idle();

        // The lock records frames in the order they arrive, one per command, so index i matches
        // the i-th send.
        List<byte[]> frames = lock.getReceivedFrames();
        assertEquals(7, frames.size());
        assertArrayEquals(frame(0x0F, 0x03, 0x00), frames.get(0));
        assertArrayEquals(frame(0x0F, 0x09, 0x01), frames.get(1));
        assertArrayEquals(frame(0x0F, 0x11, 0x02), frames.get(2));
        assertArrayEquals(frame(0x0C, 0x07, 0x01), frames.get(3));
        assertArrayEquals(frame(0x0C, 0x07, 0x02), frames.get(4));
        assertArrayEquals(frame(0x0B, 0x15, 0x01), frames.get(5));
        assertArrayEquals(frame(0x0F, 0x11, 0x02), frames.get(6));
        assertEquals(List.of(true), written);
    }
}

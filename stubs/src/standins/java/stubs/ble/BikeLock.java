// Stand-in for the bike's Bluetooth lock: a device for tests, not real hardware. It lives on
// Robolectric's Bluetooth shadows.
package stubs.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A bike lock that a phone finds by an LE scan, connects to and commands.
 * <ul>
 * <li>It advertises the bike serial as its device name (scan record and device name): after
 * {@link #advertise()} every LE scan (BluetoothLeScanner.startScan) of the default adapter finds it.
 * The phone's Bluetooth must be on first (ShadowBluetoothAdapter.setEnabled(true)).</li>
 * <li>connectGatt on it connects (onConnectionStateChange CONNECTED, posted on the main looper)
 * and serves service 6E400001-B5A3-F393-E0A9-E50E24DCCA9E with the write characteristic
 * 6E400002-... and the notify characteristic 6E400003-... (with its 0x2902 descriptor).</li>
 * <li>Each frame written to 6E400002 is checked: AA 55, body, checksum, 55 AA, where the checksum is
 * the low eight bits of the sum of the body bytes and the body is [length, command, 0x01, lock id
 * bytes..., parameter]. Unlock (command 0x03) and lock (0x09) are answered, once notifications
 * are on, by a notification on 6E400003: AA 55 04 R 01 S checksum 55 AA, with R = 0x04 for unlock
 * and 0x10 for lock, and S = 0x01 on success, 0x00 when the frame carries another lock's id.
 * Frames that fail the check, and other commands, get no answer.</li>
 * </ul>
 */
public final class BikeLock {
    public static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID WRITE = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID NOTIFY = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final byte CMD_UNLOCK = 0x03;
    private static final byte CMD_LOCK = 0x09;
    private static final byte REPLY_UNLOCK = 0x04;
    private static final byte REPLY_LOCK = 0x10;

    private final String serialNo;
    private final String lockId;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<byte[]> receivedFrames = new ArrayList<>();
    private boolean locked = true;

    /**
     * @param address  the lock's Bluetooth address, e.g. "AA:BB:CC:DD:EE:01"
     * @param serialNo the bike serial it advertises as its name
     * @param lockId   the id a command must carry (the part of the ride password after "|"), or
     *                 null to obey any id
     */
    public BikeLock(String address, String serialNo, String lockId) {
        this.serialNo = serialNo;
        this.lockId = lockId;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(serialNo);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** Starts advertising: every later LE scan of the default adapter finds this lock. */
    public void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            throw new IllegalStateException("the phone's Bluetooth is off: no LE scanner to be found by");
        }
        ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
        shadowScanner.addScanResult(new ScanResult(device, advertisement(), -50, SystemClock.elapsedRealtimeNanos()));
    }

    /** Flags (LE general discoverable, no BR/EDR) and the complete local name. */
    private ScanRecord advertisement() {
        byte[] name = serialNo.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[3 + 2 + name.length];
        bytes[0] = 2;
        bytes[1] = 0x01;
        bytes[2] = 0x06;
        bytes[3] = (byte) (name.length + 1);
        bytes[4] = 0x09;
        System.arraycopy(name, 0, bytes, 5, name.length);
        return ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, bytes));
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Every frame written to 6E400002, in order, checked or not. */
    public List<byte[]> getReceivedFrames() {
        return receivedFrames;
    }

    public boolean isLocked() {
        return locked;
    }

    // ---- one GATT connection

    private void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        shadowGatt.setGattCallback(new LockSide(gatt, shadowGatt.getGattCallback(), notify));
        // The link comes up a moment after the phone asks for it.
        handler.post(() -> {
            if (!shadowGatt.isConnected() && !shadowGatt.isClosed()) {
                shadowGatt.notifyConnection(device.getAddress());
            }
        });
    }

    /**
     * Sits between the shadow GATT client and the app's callback: passes every event on, and
     * acts on the writes the lock receives.
     */
    private final class LockSide extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;
        private boolean notifying;

        LockSide(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CLIENT_CONFIG.equals(descriptor.getUuid()) && descriptor.getCharacteristic() == notify) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue();
            app.onCharacteristicWrite(g, characteristic, status);
            if (WRITE.equals(characteristic.getUuid()) && frame != null) {
                byte[] copy = frame.clone();
                receivedFrames.add(copy);
                byte[] reply = answer(copy);
                if (reply != null) {
                    handler.post(() -> sendNotification(reply));
                }
            }
        }

        @SuppressWarnings("deprecation")
        private void sendNotification(byte[] value) {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            if (!notifying || !shadowGatt.isConnected() || shadowGatt.isClosed()) {
                return;
            }
            notify.setValue(value);
            if (Build.VERSION.SDK_INT >= 33) {
                app.onCharacteristicChanged(gatt, notify, value.clone());
            } else {
                app.onCharacteristicChanged(gatt, notify);
            }
        }
    }

    // ---- the frames

    /** The lock's answer to one written frame, or null when it gives none. */
    private byte[] answer(byte[] frame) {
        int n = frame.length;
        // AA 55 + at least [length, command, 0x01, one parameter byte] + checksum + 55 AA
        if (n < 2 + 4 + 1 + 2
                || frame[0] != (byte) 0xAA || frame[1] != 0x55
                || frame[n - 2] != 0x55 || frame[n - 1] != (byte) 0xAA) {
            return null;
        }
        byte[] body = Arrays.copyOfRange(frame, 2, n - 3);
        if (checksum(body) != frame[n - 3] || body[2] != 0x01) {
            return null;
        }
        byte command = body[1];
        byte replyCommand;
        if (command == CMD_UNLOCK) {
            replyCommand = REPLY_UNLOCK;
        } else if (command == CMD_LOCK) {
            replyCommand = REPLY_LOCK;
        } else {
            return null;
        }
        boolean success = carriesOwnId(body);
        if (success) {
            locked = command == CMD_LOCK;
        }
        return reply(replyCommand, success);
    }

    /** body[3..] is the lock id then the parameter; with no id configured any id is obeyed. */
    private boolean carriesOwnId(byte[] body) {
        if (lockId == null) {
            return true;
        }
        byte[] id = lockId.getBytes(StandardCharsets.UTF_8);
        return body.length > 3 + id.length
                && Arrays.equals(Arrays.copyOfRange(body, 3, 3 + id.length), id);
    }

    /** AA 55, body [length 4, command, 0x01, status], checksum, 55 AA. */
    private static byte[] reply(byte command, boolean success) {
        byte[] body = {4, command, 0x01, (byte) (success ? 0x01 : 0x00)};
        byte[] frame = new byte[2 + body.length + 3];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        System.arraycopy(body, 0, frame, 2, body.length);
        frame[frame.length - 3] = checksum(body);
        frame[frame.length - 2] = 0x55;
        frame[frame.length - 1] = (byte) 0xAA;
        return frame;
    }

    private static byte checksum(byte[] body) {
        int sum = 0;
        for (byte b : body) {
            sum += b & 0xFF;
        }
        return (byte) sum;
    }
}

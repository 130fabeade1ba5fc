/*
 * Builds framed command packets and writes them over BLE through FastBle's BleManager. Each sender
 * follows the same pipeline: convert the deviceId string to bytes through MyHexUtil, prepend a
 * three-byte command header, append a parameter block, and compute a check byte over that payload.
 * The payload is then wrapped as 0xAA 0x55, payload, check byte, 0x55 0xAA. The write outcome is
 * reported only through a toast, a LogUtil line or an optional OnWriteConsumer; no method here
 * reads a reply.
 */
package com.tortanix.bike.utils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

public class BleSendMsgUtils {
    /**
     * Every write in this class targets serviceUUID with writeUUID; the strings go to BleManager
     * unchanged.
     */
    public static final String serviceUUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    public static final String writeUUID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
    public static final String notifyUUID = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";

    /**
     * 开电池仓操作
     */
    public static void send_battery_unlock(BleDevice bleDevice, String deviceId, String phoneTwo) {
        Byte[] mergedBytes;
        // deviceId goes through str2HexStr and then hexStr2Bytes, so its packet bytes come from
        // MyHexUtil's text conversion, not from reading deviceId as a number.
        byte[] deviceIdB = MyHexUtil.hexStr2Bytes(MyHexUtil.str2HexStr(deviceId));
        // phoneTwo must be a decimal integer string: Integer.parseInt throws NumberFormatException
        // on anything else, null and empty included, before any write is attempted. int2byte
        // decides how many bytes the value takes.
        byte[] phoneTwoB = MyHexUtil.int2byte(Integer.parseInt(phoneTwo));
        // The payload starts with header 0x0f 0x11 0x01. send_unlock uses 0x0f 0x03 0x01 and
        // send_lock uses 0x0f 0x09 0x01, with the same layout otherwise. Boxed Byte[] is used here
        // because bytesMerger2 and verifyCode take Byte[].
        mergedBytes = MyHexUtil.bytesMerger2(new Byte[]{0x0f, 0x11, 0x01}, MyHexUtil.byteToByte(deviceIdB));
        mergedBytes = MyHexUtil.bytesMerger2(mergedBytes, MyHexUtil.byteToByte(phoneTwoB));
        // The check byte covers only the payload (header, deviceId bytes, phoneTwo bytes), not the
        // 0xAA 0x55 prefix or 0x55 0xAA suffix, so any change to the payload layout has to happen
        // before this line.
        byte verfiyCode = MyHexUtil.verifyCode(mergedBytes);
        // Final frame: 0xAA 0x55, the payload unboxed back to byte[], the check byte, 0x55 0xAA. A
        // payload of n bytes gives a frame of n + 5 bytes.
        byte[] sendMsg = MyHexUtil.bytesMerger(MyHexUtil.bytesMerger(new byte[]{(byte) 0xAA, 0x55}, MyHexUtil.ByteTobyte(mergedBytes)), new byte[]{verfiyCode, 0x55, (byte) 0xAA});
        // The write completes asynchronously; this method returns at once and the outcome arrives
        // in the callback.
        BleManager.getInstance().write(bleDevice, serviceUUID, writeUUID, sendMsg, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                // Success only means the bytes were written to the characteristic; no response
                // from the device is awaited here.
                ToastUtil.showShortToast("开电池仓指令写入成功，等待响应...");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                ToastUtil.showShortToast("开电池仓指令写入失败");
            }
        });
    }

    /**
     * A single-method callback that the four-argument send_battery_unlock uses to pass on whether
     * the write succeeded.
     */
    public static abstract class OnWriteConsumer {
        public abstract void accept(boolean success);
    }

    /**
     * Builds the same frame as the three-argument overload. The write outcome also goes to
     * consumer; consumer may be null, and then only the toast appears.
     */
    public static void send_battery_unlock(BleDevice bleDevice, String deviceId, String phoneTwo, OnWriteConsumer consumer) {
        Byte[] mergedBytes;
        byte[] deviceIdB = MyHexUtil.hexStr2Bytes(MyHexUtil.str2HexStr(deviceId));
        byte[] phoneTwoB = MyHexUtil.int2byte(Integer.parseInt(phoneTwo));
        mergedBytes = MyHexUtil.bytesMerger2(new Byte[]{0x0f, 0x11, 0x01}, MyHexUtil.byteToByte(deviceIdB));
        mergedBytes = MyHexUtil.bytesMerger2(mergedBytes, MyHexUtil.byteToByte(phoneTwoB));
        byte verfiyCode = MyHexUtil.verifyCode(mergedBytes);
        byte[] sendMsg = MyHexUtil.bytesMerger(MyHexUtil.bytesMerger(new byte[]{(byte) 0xAA, 0x55}, MyHexUtil.ByteTobyte(mergedBytes)), new byte[]{verfiyCode, 0x55, (byte) 0xAA});
        BleManager.getInstance().write(bleDevice, serviceUUID, writeUUID, sendMsg, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                ToastUtil.showShortToast("开电池仓指令写入成功，等待响应...");
                if (consumer != null) {
                    consumer.accept(true);
                }
            }

            @Override
            public void onWriteFailure(BleException exception) {
                ToastUtil.showShortToast("开电池仓指令写入失败");
                if (consumer != null) {
                    consumer.accept(false);
                }
            }
        });
    }

    /**
     * 开锁操作
     */
    public static void send_unlock(BleDevice bleDevice, String deviceId, String phoneTwo) {
        Byte[] mergedBytes;
        byte[] deviceIdB = MyHexUtil.hexStr2Bytes(MyHexUtil.str2HexStr(deviceId));
        byte[] phoneTwoB = MyHexUtil.int2byte(Integer.parseInt(phoneTwo));
        mergedBytes = MyHexUtil.bytesMerger2(new Byte[]{0x0f, 0x03, 0x01}, MyHexUtil.byteToByte(deviceIdB));
        mergedBytes = MyHexUtil.bytesMerger2(mergedBytes, MyHexUtil.byteToByte(phoneTwoB));
        byte verfiyCode = MyHexUtil.verifyCode(mergedBytes);
        byte[] sendMsg = MyHexUtil.bytesMerger(MyHexUtil.bytesMerger(new byte[]{(byte) 0xAA, 0x55}, MyHexUtil.ByteTobyte(mergedBytes)), new byte[]{verfiyCode, 0x55, (byte) 0xAA});
        // In this method, and in send_lock, both outcomes go only to LogUtil.e, with no toast.
        BleManager.getInstance().write(bleDevice, serviceUUID, writeUUID, sendMsg, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtil.e("开锁指令写入成功");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtil.e("开锁指令写入失败");
            }
        });
    }

    /**
     * 关锁操作
     */
    public static void send_lock(BleDevice bleDevice, String deviceId, String lockStatus) {
        Byte[] mergedBytes;
        byte[] deviceIdB = MyHexUtil.hexStr2Bytes(MyHexUtil.str2HexStr(deviceId));
        // lockStatus is parsed by Integer.parseInt like phoneTwo, so it must be a decimal integer
        // string; it fills the same slot after the deviceId bytes.
        byte[] lockStatusB = MyHexUtil.int2byte(Integer.parseInt(lockStatus));
        mergedBytes = MyHexUtil.bytesMerger2(new Byte[]{0x0f, 0x09, 0x01}, MyHexUtil.byteToByte(deviceIdB));
        mergedBytes = MyHexUtil.bytesMerger2(mergedBytes, MyHexUtil.byteToByte(lockStatusB));
        byte verfiyCode = MyHexUtil.verifyCode(mergedBytes);
        byte[] sendMsg = MyHexUtil.bytesMerger(MyHexUtil.bytesMerger(new byte[]{(byte) 0xAA, 0x55}, MyHexUtil.ByteTobyte(mergedBytes)), new byte[]{verfiyCode, 0x55, (byte) 0xAA});
        BleManager.getInstance().write(bleDevice, serviceUUID, writeUUID, sendMsg, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtil.e("关锁指令写入成功");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtil.e("关锁指令写入失败");
            }
        });
    }

    /**
     * 静默打开设备
     */
    public static void send_jingmo_on(BleDevice bleDevice, String deviceId) {
        byte[] bytes = MyHexUtil.hexStr2Bytes(MyHexUtil.str2HexStr(deviceId));
        // The single parameter byte is appended to the deviceId bytes before the header is
        // attached, giving header, deviceId, one byte. The parameter here is 0x01; send_jingmo_off
        // builds the same frame with 0x02.
        byte[] mergeBytes = MyHexUtil.bytesMerger(bytes, new byte[]{0x01});
        Byte[] mergedBytes = MyHexUtil.bytesMerger2(new Byte[]{0x0C, 0x07, 0x01}, MyHexUtil.byteToByte(mergeBytes));
        byte verfiyCode = MyHexUtil.verifyCode(mergedBytes);
        byte[] sendMsg = MyHexUtil.bytesMerger(MyHexUtil.bytesMerger(new byte[]{(byte) 0xAA, 0x55}, MyHexUtil.ByteTobyte(mergedBytes)), new byte[]{verfiyCode, 0x55, (byte) 0xAA});
        BleManager.getInstance().write(bleDevice, serviceUUID, writeUUID, sendMsg, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                ToastUtil.showShortToast("静默打开指令写入成功");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                ToastUtil.showShortToast("静默打开指令写入失败");
            }
        });
    }

    /**
     * 静默关闭
     */
    public static void send_jingmo_off(BleDevice bleDevice, String deviceId) {
        byte[] bytes = MyHexUtil.hexStr2Bytes(MyHexUtil.str2HexStr(deviceId));
        // 0x02 is the only byte that differs from the frame built by send_jingmo_on.
        byte[] mergeBytes = MyHexUtil.bytesMerger(bytes, new byte[]{0x02});
        Byte[] mergedBytes = MyHexUtil.bytesMerger2(new Byte[]{0x0C, 0x07, 0x01}, MyHexUtil.byteToByte(mergeBytes));
        byte verfiyCode = MyHexUtil.verifyCode(mergedBytes);
        byte[] sendMsg = MyHexUtil.bytesMerger(MyHexUtil.bytesMerger(new byte[]{(byte) 0xAA, 0x55}, MyHexUtil.ByteTobyte(mergedBytes)), new byte[]{verfiyCode, 0x55, (byte) 0xAA});
        BleManager.getInstance().write(bleDevice, serviceUUID, writeUUID, sendMsg, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                ToastUtil.showShortToast("静默关闭指令写入成功");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                ToastUtil.showShortToast("静默关闭指令写入失败");
            }
        });
    }

    /**
     * 复位
     */
    public static void send_restart(BleDevice bleDevice, String deviceId) {
        byte[] bytes = MyHexUtil.hexStr2Bytes(MyHexUtil.str2HexStr(deviceId));
        byte[] mergeBytes = MyHexUtil.bytesMerger(bytes, new byte[]{0x01});
        // Header 0x0B 0x15 0x01 with a fixed trailing 0x01. No numeric input is parsed, so this
        // sender cannot throw NumberFormatException.
        Byte[] mergedBytes = MyHexUtil.bytesMerger2(new Byte[]{0x0B, 0x15, 0x01}, MyHexUtil.byteToByte(mergeBytes));
        byte verfiyCode = MyHexUtil.verifyCode(mergedBytes);
        byte[] sendMsg = MyHexUtil.bytesMerger(MyHexUtil.bytesMerger(new byte[]{(byte) 0xAA, 0x55}, MyHexUtil.ByteTobyte(mergedBytes)), new byte[]{verfiyCode, 0x55, (byte) 0xAA});
        BleManager.getInstance().write(bleDevice, serviceUUID, writeUUID, sendMsg, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                ToastUtil.showShortToast("复位指令写入成功");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                ToastUtil.showShortToast("复位指令写入失败");
            }
        });
    }
}

package com.tortanix.bike.utils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Byte helpers for the Bluetooth lock frames built by BleSendMsgUtils.
 */
public class MyHexUtil {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * A string's UTF-8 bytes as upper-case hex, two digits a byte: "A1" gives "4131".
     */
    public static String str2HexStr(String str) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Hex text (two digits a byte, spaces ignored) to its bytes: "4131" gives {0x41, 0x31}.
     */
    public static byte[] hexStr2Bytes(String hexStr) {
        String hex = hexStr.replace(" ", "").toUpperCase(Locale.ROOT);
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * A command parameter as its one frame byte, the low eight bits of the value: 0 gives {0x00}.
     */
    public static byte[] int2byte(int value) {
        return new byte[]{(byte) (value & 0xFF)};
    }

    public static Byte[] byteToByte(byte[] bytes) {
        Byte[] boxed = new Byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            boxed[i] = bytes[i];
        }
        return boxed;
    }

    public static byte[] ByteTobyte(Byte[] bytes) {
        byte[] plain = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            plain[i] = bytes[i];
        }
        return plain;
    }

    /**
     * first followed by second.
     */
    public static byte[] bytesMerger(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    /**
     * first followed by second, for boxed bytes.
     */
    public static Byte[] bytesMerger2(Byte[] first, Byte[] second) {
        Byte[] merged = new Byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    /**
     * The frame checksum: the low eight bits of the sum of the body bytes, each taken unsigned.
     */
    public static byte verifyCode(Byte[] body) {
        int sum = 0;
        for (Byte b : body) {
            sum += b & 0xFF;
        }
        return (byte) (sum & 0xFF);
    }
}

// Replacement for the FastBle library's hex helper in this project, written from the app's
// callers; not the library itself.
package com.clj.fastble.utils;

/**
 * Hex text of byte arrays, for logs.
 */
public class HexUtil {

    /** Two lower-case hex digits per byte, separated by spaces when addSpace; null for null. */
    public static String formatHexString(byte[] data, boolean addSpace) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (addSpace && sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

// Replacement for the FastBle library's error type in this project, written from the app's
// callers; not the library itself.
package com.clj.fastble.exception;

/**
 * Why a Bluetooth operation failed, handed to the failure callbacks.
 */
public class BleException {
    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}

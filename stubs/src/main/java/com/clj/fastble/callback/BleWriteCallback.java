// Replacement for the FastBle library's write callback in this project, written from the app's
// callers; not the library itself.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Result of BleManager.write, on the main thread. The data goes out as one packet, so current
 * and total are both 1.
 */
public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}

// Stand-in for the com.king.zxing scanner library (not the real library): receives a decoded code.
package com.king.zxing;

public interface OnCaptureCallback {
    /**
     * Called with the text of a decoded code. Return true when handled; on false the helper does
     * its default: it returns the text as the "SCAN_RESULT" extra with RESULT_OK and finishes the
     * activity.
     */
    boolean onResultCallback(String result);
}

// Stand-in for the com.king.zxing scanner library (not the real library). On onResume it takes
// one preview frame from the camera stand-in (see camera.CameraManager: the PGM file named by the
// Java system property bike.camera.frame), decodes it with zxing core on the main looper and hands
// the text to the OnCaptureCallback. When the setting is absent or nothing decodes, nothing is
// delivered. The torch view, when given, toggles the torch.
package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.king.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;

public class CaptureHelper {
    private static final long VIBRATE_MS = 200L;

    private final Activity activity;
    private final View ivTorch;
    private final CameraManager cameraManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scanFrame = this::scanFrame;
    private OnCaptureCallback onCaptureCallback;
    private boolean vibrate;
    private boolean fullScreenScan;
    private boolean supportVerticalCode;
    private boolean supportLuminanceInvert;
    private boolean continuousScan;
    /** Set once a result was delivered while continuous scan is off. */
    private boolean done;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
        this.activity = activity;
        this.ivTorch = ivTorch;
        this.cameraManager = new CameraManager(activity);
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.onCaptureCallback = callback;
        return this;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    /** Decode the whole frame; otherwise only its centred square. */
    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
        return this;
    }

    /** Also try the frame turned a quarter, for codes read top to bottom. */
    public CaptureHelper supportVerticalCode(boolean supportVerticalCode) {
        this.supportVerticalCode = supportVerticalCode;
        return this;
    }

    /** Also try the frame with light and dark swapped. */
    public CaptureHelper supportLuminanceInvert(boolean supportLuminanceInvert) {
        this.supportLuminanceInvert = supportLuminanceInvert;
        return this;
    }

    /** When off, at most one result is delivered. */
    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public void onCreate() {
        if (ivTorch != null) {
            ivTorch.setOnClickListener(v -> cameraManager.setTorch(!cameraManager.isTorch()));
        }
    }

    public void onResume() {
        cameraManager.openDriver();
        handler.post(scanFrame);
    }

    public void onPause() {
        handler.removeCallbacks(scanFrame);
        cameraManager.closeDriver();
    }

    public void onDestroy() {
        handler.removeCallbacks(scanFrame);
    }

    /** The real helper zooms the camera on a pinch; the stand-in camera has no zoom. */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private void scanFrame() {
        if (done) {
            return;
        }
        CameraManager.Frame frame = cameraManager.readPreviewFrame();
        if (frame == null) {
            return;
        }
        String text = decode(frame);
        if (text == null) {
            return;
        }
        if (!continuousScan) {
            done = true;
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_MS);
            }
        }
        if (onCaptureCallback == null || !onCaptureCallback.onResultCallback(text)) {
            Intent intent = new Intent();
            intent.putExtra("SCAN_RESULT", text);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    private String decode(CameraManager.Frame frame) {
        String text = decode(frame.luminance, frame.width, frame.height);
        if (text == null && supportVerticalCode) {
            // Turn a quarter clockwise: new row y is old column y read from the bottom up.
            int w = frame.width;
            int h = frame.height;
            byte[] turned = new byte[w * h];
            for (int y = 0; y < w; y++) {
                for (int x = 0; x < h; x++) {
                    turned[y * h + x] = frame.luminance[(h - 1 - x) * w + y];
                }
            }
            text = decode(turned, h, w);
        }
        return text;
    }

    private String decode(byte[] luminance, int width, int height) {
        int left = 0;
        int top = 0;
        int w = width;
        int h = height;
        if (!fullScreenScan) {
            int side = Math.min(width, height);
            left = (width - side) / 2;
            top = (height - side) / 2;
            w = side;
            h = side;
        }
        LuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, left, top, w, h, false);
        String text = decode(source);
        if (text == null && supportLuminanceInvert) {
            text = decode(source.invert());
        }
        return text;
    }

    private static String decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}

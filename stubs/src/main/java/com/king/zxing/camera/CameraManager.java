// Stand-in for the com.king.zxing scanner library (not the real library). There is no camera
// preview: the "camera" reads one preview frame from an 8-bit greyscale PGM (P5) file named by
// the Java system property bike.camera.frame. The torch goes through Android's camera2
// CameraManager (first camera id), and the ambient light reading through Android's light sensor.
package com.king.zxing.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CameraManager {
    /** The setting naming the preview frame file. */
    public static final String FRAME_PROPERTY = "bike.camera.frame";
    /** At or below this many lux the light is too dark to scan well. */
    private static final float TOO_DARK_LUX = 45.0f;

    public interface OnTorchListener {
        void onTorchChanged(boolean torch);
    }

    public interface OnSensorListener {
        /**
         * @param torch           whether the torch is on
         * @param tooDark         whether the light is at or below 45 lux
         * @param ambientLightLux the light sensor's reading
         */
        void onSensorChanged(boolean torch, boolean tooDark, float ambientLightLux);
    }

    /** A greyscale preview frame: one luminance byte per pixel, row by row. */
    public static final class Frame {
        public final int width;
        public final int height;
        public final byte[] luminance;

        Frame(int width, int height, byte[] luminance) {
            this.width = width;
            this.height = height;
            this.luminance = luminance;
        }
    }

    private final Context context;
    private boolean torch;
    private OnTorchListener onTorchListener;
    private OnSensorListener onSensorListener;
    private SensorManager sensorManager;
    private final SensorEventListener lightListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float lux = event.values[0];
            if (onSensorListener != null) {
                onSensorListener.onSensorChanged(torch, lux <= TOO_DARK_LUX, lux);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public CameraManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Opens the camera: starts the light sensor when a sensor listener is set. */
    public void openDriver() {
        if (onSensorListener != null && sensorManager == null) {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor light = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (light != null) {
                sm.registerListener(lightListener, light, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager = sm;
            }
        }
    }

    /** Closes the camera: the torch goes off and the light sensor stops. */
    public void closeDriver() {
        setTorch(false);
        if (sensorManager != null) {
            sensorManager.unregisterListener(lightListener);
            sensorManager = null;
        }
    }

    /**
     * One preview frame read from the file named by bike.camera.frame, or null when the setting
     * is absent or the file is not a readable 8-bit P5 PGM.
     */
    public Frame readPreviewFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null || path.isEmpty()) {
            return null;
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return readPgm(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static Frame readPgm(InputStream in) throws IOException {
        if (!"P5".equals(token(in))) {
            throw new IOException("not a P5 PGM");
        }
        int width = Integer.parseInt(token(in));
        int height = Integer.parseInt(token(in));
        int maxVal = Integer.parseInt(token(in));
        if (width <= 0 || height <= 0 || maxVal <= 0 || maxVal > 255) {
            throw new IOException("unsupported PGM header");
        }
        // token() consumed the single whitespace byte after maxval; the raster follows.
        byte[] pixels = new byte[width * height];
        new DataInputStream(in).readFully(pixels);
        if (maxVal != 255) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = (byte) ((pixels[i] & 0xFF) * 255 / maxVal);
            }
        }
        return new Frame(width, height, pixels);
    }

    /** Next header token, skipping whitespace and # comments; eats one byte after the token. */
    private static String token(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '#' && sb.length() == 0) {
                while ((c = in.read()) != -1 && c != '\n' && c != '\r') {
                    // comment to end of line
                }
            } else if (Character.isWhitespace(c)) {
                if (sb.length() > 0) {
                    return sb.toString();
                }
            } else {
                sb.append((char) c);
            }
        }
        throw new IOException("truncated PGM header");
    }

    public boolean isTorch() {
        return torch;
    }

    /** Switches the torch of the first camera; does nothing when the device has no camera. */
    public void setTorch(boolean on) {
        if (on == torch) {
            return;
        }
        android.hardware.camera2.CameraManager cm =
                (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = cm == null ? new String[0] : cm.getCameraIdList();
            if (ids.length == 0) {
                return;
            }
            cm.setTorchMode(ids[0], on);
        } catch (CameraAccessException e) {
            return;
        }
        torch = on;
        if (onTorchListener != null) {
            onTorchListener.onTorchChanged(on);
        }
    }

    public void setOnTorchListener(OnTorchListener listener) {
        this.onTorchListener = listener;
    }

    public void setOnSensorListener(OnSensorListener listener) {
        this.onSensorListener = listener;
    }
}

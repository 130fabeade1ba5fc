// Stand-in for the Tencent location SDK (not the real library). It reports the fixes of Android's
// LocationManager GPS provider: each android.location.Location becomes a TencentLocation, its
// WGS-84 coordinates turned into GCJ-02 (the real SDK's default; points outside China are left
// as they are), with error code ERROR_OK. Fixes arrive on the main looper.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class TencentLocationManager {
    private static TencentLocationManager instance;

    private final Context context;
    private final Map<TencentLocationListener, LocationListener> registrations = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    /** One manager per application (a new application, as in each Robolectric test, gets a new one). */
    public static synchronized TencentLocationManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new TencentLocationManager(application);
        }
        return instance;
    }

    /**
     * Starts reporting GPS fixes to listener (replacing its earlier request). Returns 0 when
     * started, 1 when the device cannot locate: no location service, or no location permission.
     */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        removeUpdates(listener);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return 1;
        }
        LocationListener gpsListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
            }
        };
        try {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, gpsListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            return 1;
        }
        registrations.put(listener, gpsListener);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener gpsListener = registrations.remove(listener);
        if (gpsListener != null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            lm.removeUpdates(gpsListener);
        }
    }

    /** A GPS fix seen through the TencentLocation interface. */
    private static final class Fix implements TencentLocation {
        private final double latitude;
        private final double longitude;
        private final Location location;

        Fix(Location location) {
            this.location = location;
            double[] gcj = wgs84ToGcj02(location.getLatitude(), location.getLongitude());
            this.latitude = gcj[0];
            this.longitude = gcj[1];
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public float getAccuracy() {
            return location.getAccuracy();
        }

        @Override
        public String getProvider() {
            return location.getProvider();
        }

        @Override
        public double getDirection() {
            return location.getBearing();
        }
    }

    // WGS-84 -> GCJ-02, the published offset formula (Krasovsky 1940 ellipsoid).
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    static double[] wgs84ToGcj02(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lon};
        }
        double x = lon - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        dLat += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        dLat += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        dLat += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        dLon += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        dLon += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        dLon += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lon + dLon};
    }
}

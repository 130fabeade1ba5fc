// Stand-in for the Tencent map SDK (not the real library). No map is rendered: the map keeps its
// markers, circles, polygons, camera and my-location point as state. Each marker also gets a
// small child view in the MapView, placed at the marker's point on a Web Mercator projection of
// the camera; a click on that view (a tap, or View.performClick in a test) reaches the
// OnMarkerClickListener.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TencentMap {

    public interface OnMarkerClickListener {
        /** Returns true when the click was handled; otherwise the marker's info window opens. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinished(CameraPosition cameraPosition);
    }

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    /** Markers in the order they were added, each with its view in the MapView. */
    private final Map<Marker, View> markers = new LinkedHashMap<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    /** Before any camera move the map looks at central Beijing at street level. */
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.908823, 116.397470), 16f, 0f, 0f);
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;
    private MyLocationStyle myLocationStyle;
    private final LocationSource.OnLocationChangedListener locationListener = location -> {
        if (myLocationEnabled) {
            myLocation = location;
        }
    };

    TencentMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- markers, circles, polygons

    public Marker addMarker(MarkerOptions options) {
        ImageView view = new ImageView(mapView.getContext());
        if (options.getIcon() != null) {
            view.setImageBitmap(options.getIcon().getBitmap());
        }
        view.setContentDescription(options.getTitle());
        Marker[] self = new Marker[1];
        Marker marker = new Marker(options, () -> {
            View removed = markers.remove(self[0]);
            if (removed != null) {
                mapView.removeView(removed);
            }
        });
        self[0] = marker;
        view.setOnClickListener(v -> clickMarker(marker));
        markers.put(marker, view);
        mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    private void clickMarker(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    public Circle addCircle(CircleOptions options) {
        Circle[] self = new Circle[1];
        Circle circle = new Circle(options, () -> circles.remove(self[0]));
        self[0] = circle;
        circles.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon[] self = new Polygon[1];
        Polygon polygon = new Polygon(options, () -> polygons.remove(self[0]));
        self[0] = polygon;
        polygons.add(polygon);
        return polygon;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Moves the camera: onCameraChange is called at once with the new position, and
     * onCameraChangeFinished when the move has ended, from the main looper.
     */
    public void animateCamera(CameraUpdate update) {
        CameraPosition to = update.getCameraPosition();
        cameraPosition = to;
        mapView.requestLayout();
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(to);
        }
        mainHandler.post(() -> {
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChangeFinished(to);
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
    }

    /** Screen point of p inside a map of the given size: Web Mercator around the camera target. */
    Point toScreenLocation(LatLng p, int width, int height) {
        double worldSize = 256 * Math.pow(2, cameraPosition.zoom) * mapView.getResources().getDisplayMetrics().density;
        LatLng target = cameraPosition.target;
        double dx = (mercatorX(p.longitude) - mercatorX(target.longitude)) * worldSize;
        double dy = (mercatorY(p.latitude) - mercatorY(target.latitude)) * worldSize;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    Map<Marker, View> markerViews() {
        return markers;
    }

    // ---- my location

    /**
     * The source is activated (given a listener that records each location) while my-location is
     * enabled, and deactivated when it is disabled, replaced or the map is destroyed.
     */
    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && locationSource != null) {
            locationSource.activate(locationListener);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(locationListener);
            } else {
                locationSource.deactivate();
            }
        }
    }

    /** The last location the location source reported, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    void destroy() {
        setMyLocationEnabled(false);
        mainHandler.removeCallbacksAndMessages(null);
        onCameraChangeListener = null;
        onMarkerClickListener = null;
    }
}

// Stand-in for the Tencent map SDK (not the real library): the map's controls and gestures.
// Kept as state only; the stand-in map draws no controls.
package com.tencent.tencentmap.mapsdk.maps;

public final class UiSettings {
    private boolean compassEnabled;
    private int compassExtraPadding;
    private boolean scaleViewEnabled;
    private int scaleViewPosition;
    private int zoomPosition;
    private boolean zoomGesturesEnabled = true;
    private boolean allGesturesEnabled = true;
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setCompassExtraPadding(int padding) {
        compassExtraPadding = padding;
    }

    public void setScaleViewEnabled(boolean enabled) {
        scaleViewEnabled = enabled;
    }

    public void setScaleViewPosition(int position) {
        scaleViewPosition = position;
    }

    public void setZoomPosition(int position) {
        zoomPosition = position;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}

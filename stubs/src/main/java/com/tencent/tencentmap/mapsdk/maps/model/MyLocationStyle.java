// Stand-in for the Tencent map SDK (not the real library): how the my-location point is shown.
// Kept as state only; the stand-in map draws nothing.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class MyLocationStyle {
    private int myLocationType;
    private BitmapDescriptor icon;

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}

// Stand-in for the Tencent map SDK (not the real library): the settings a polygon is added with.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;

    /** Appends the vertices in order. */
    public PolygonOptions add(Iterable<LatLng> latLngs) {
        for (LatLng p : latLngs) {
            points.add(new LatLng(p.latitude, p.longitude));
        }
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }
}

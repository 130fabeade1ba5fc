// Stand-in for the Tencent map SDK (not the real library): a polygon on the map, made by
// TencentMap.addPolygon.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class Polygon {
    private final PolygonOptions options;
    private final Runnable remover;
    private boolean removed;

    /** Built by TencentMap.addPolygon; remover takes the polygon off that map. */
    public Polygon(PolygonOptions options, Runnable remover) {
        this.options = options;
        this.remover = remover;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            remover.run();
        }
    }
}

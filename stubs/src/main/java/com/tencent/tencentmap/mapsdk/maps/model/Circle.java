// Stand-in for the Tencent map SDK (not the real library): a circle on the map, made by
// TencentMap.addCircle.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class Circle {
    private final CircleOptions options;
    private final Runnable remover;
    private boolean removed;

    /** Built by TencentMap.addCircle; remover takes the circle off that map. */
    public Circle(CircleOptions options, Runnable remover) {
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

// Stand-in for the Tencent map SDK (not the real library): a marker on the map. TencentMap.addMarker
// makes it; it keeps the options it was added with, the caller's tag and whether its info window
// (the title bubble) is open.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable remover;
    private Object tag;
    private boolean infoWindowShown;
    private boolean removed;

    /** Built by TencentMap.addMarker; remover takes the marker off that map. */
    public Marker(MarkerOptions options, Runnable remover) {
        this.options = options;
        this.remover = remover;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** Opens the title bubble, if the marker has a title and its info window is enabled. */
    public void showInfoWindow() {
        infoWindowShown = !removed && options.isInfoWindowEnable() && options.getTitle() != null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        if (removed) {
            return;
        }
        removed = true;
        infoWindowShown = false;
        remover.run();
    }
}

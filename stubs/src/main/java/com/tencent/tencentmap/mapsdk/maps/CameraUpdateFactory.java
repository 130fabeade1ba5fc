// Stand-in for the Tencent map SDK (not the real library): makes camera updates.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        // Copied now: callers keep changing the LatLng they passed in.
        LatLng target = new LatLng(position.target.latitude, position.target.longitude);
        return new CameraUpdate(new CameraPosition(target, position.zoom, position.tilt, position.bearing));
    }
}

// Stand-in for the Tencent map SDK (not the real library): a change of the camera, applied by
// TencentMap.animateCamera.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    /** The camera after this update. */
    CameraPosition getCameraPosition() {
        return position;
    }
}

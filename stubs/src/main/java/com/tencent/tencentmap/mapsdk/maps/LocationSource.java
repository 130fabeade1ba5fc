// Stand-in for the Tencent map SDK (not the real library): the app-supplied source of the
// my-location point. TencentMap.setMyLocationEnabled(true) activates it.
package com.tencent.tencentmap.mapsdk.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}

// Stand-in for the Tencent location SDK (not the real library): one location fix, in GCJ-02
// coordinates like the real SDK's default.
package com.tencent.map.geolocation;

public interface TencentLocation {
    /** Error code of a good fix. */
    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();

    /** Accuracy radius in metres. */
    float getAccuracy();

    /** Name of the provider the fix came from, e.g. "gps". */
    String getProvider();

    /** Heading in degrees clockwise from north. */
    double getDirection();
}

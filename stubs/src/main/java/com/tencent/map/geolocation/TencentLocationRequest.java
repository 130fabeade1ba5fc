// Stand-in for the Tencent location SDK (not the real library): how often and what to report.
// Only the interval changes what the stand-in does; the other settings are kept as state.
package com.tencent.map.geolocation;

public final class TencentLocationRequest {
    private long interval = 10000;
    private int requestLevel;
    private boolean indoorLocationMode;
    private boolean allowCache;
    private boolean allowDirection;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /** Minimum time between fixes, in ms. */
    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setIndoorLocationMode(boolean indoorLocationMode) {
        this.indoorLocationMode = indoorLocationMode;
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }

    public TencentLocationRequest setAllowDirection(boolean allowDirection) {
        this.allowDirection = allowDirection;
        return this;
    }
}

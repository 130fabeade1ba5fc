// Stand-in for the Tencent map SDK (not the real library). A plain FrameLayout that holds a
// TencentMap; it renders no map tiles. Its only children are the marker views TencentMap adds,
// one per marker in the order added, laid out at the markers' points (bottom centre on the point).
// A test taps a marker with getChildAt(i).performClick().
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import java.util.Map;

public class MapView extends FrameLayout {
    private final TencentMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xE8));
        map = new TencentMap(this);
    }

    public TencentMap getMap() {
        return map;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<Marker, View> e : map.markerViews().entrySet()) {
            View v = e.getValue();
            Point p = map.toScreenLocation(e.getKey().getPosition(), getWidth(), getHeight());
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            v.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
        }
    }

    // The lifecycle calls start and stop rendering in the real SDK; with nothing rendered here
    // only onDestroy has work: it releases the map (and deactivates its location source).

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
        map.destroy();
    }
}

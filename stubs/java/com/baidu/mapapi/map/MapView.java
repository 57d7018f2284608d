/* Stand-in for the Baidu map SDK (not served by any registry): no map is drawn; the map view is an
   empty FrameLayout. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty view standing for the map; {@link #getMap()} gives its (no-op) map.
 */
public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}

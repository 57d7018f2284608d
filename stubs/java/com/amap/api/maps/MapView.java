/* Stand-in for the AMap (Gaode) map SDK (not served by any registry): no map is drawn; the map view is an empty FrameLayout. */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty view standing for the map; {@link #getMap()} gives its (no-op) map.
 */
public class MapView extends FrameLayout {

    private final AMap map = new AMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public AMap getMap() {
        return map;
    }
}

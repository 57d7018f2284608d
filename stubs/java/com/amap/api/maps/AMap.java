/* Stand-in for the AMap (Gaode) map SDK (not served by any registry): no map is drawn; every map call does nothing. */
package com.amap.api.maps;

import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;

/**
 * The map of a MapView; nothing is drawn.
 */
public class AMap {

    AMap() {
    }

    public void showIndoorMap(boolean enabled) {
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void clear() {
    }

    public void addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
    }
}

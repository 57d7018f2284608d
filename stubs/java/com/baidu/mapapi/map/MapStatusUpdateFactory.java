/* Stand-in for the Baidu map SDK (not served by any registry): makes camera changes (never applied). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Makes camera changes.
 */
public class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate();
    }

    public static MapStatusUpdate newLatLng(LatLng point) {
        return new MapStatusUpdate();
    }
}

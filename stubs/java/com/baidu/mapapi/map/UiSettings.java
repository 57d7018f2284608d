/* Stand-in for the Baidu map SDK (not served by any registry): the map's gesture settings (ignored). */
package com.baidu.mapapi.map;

/**
 * Gesture settings of a map.
 */
public class UiSettings {

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}

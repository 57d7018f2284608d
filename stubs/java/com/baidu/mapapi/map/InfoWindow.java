/* Stand-in for the Baidu map SDK (not served by any registry): a map info window (the app only declares a field of this type). */
package com.baidu.mapapi.map;

/**
 * An info window on the map.
 */
public class InfoWindow {

    InfoWindow() {
    }
}

/* Stand-in for the Baidu map SDK (not served by any registry): a map marker (the app only declares a field of this type). */
package com.baidu.mapapi.map;

/**
 * A marker on the map.
 */
public class Marker {

    Marker() {
    }
}

/* Stand-in for the Baidu map SDK (not served by any registry): a camera change (never applied). */
package com.baidu.mapapi.map;

/**
 * A camera change.
 */
public class MapStatusUpdate {

    MapStatusUpdate() {
    }
}

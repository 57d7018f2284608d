/* Stand-in for the Baidu map SDK (not served by any registry): the my-location layer style (never drawn). */
package com.baidu.mapapi.map;

/**
 * Style of the my-location layer.
 */
public class MyLocationConfiguration {

    /** How the layer follows the position. */
    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}

/* Stand-in for the Baidu map SDK (not served by any registry): a rectangle of coordinates. */
package com.baidu.mapapi.model;

/**
 * The rectangle between two corners.
 */
public class LatLngBounds {

    public final LatLng northeast;
    public final LatLng southwest;

    LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }
}

/* Stand-in for the AMap (Gaode) map SDK (not served by any registry): no map is drawn; marker settings (never drawn). */
package com.amap.api.maps.model;

/**
 * Settings of a marker.
 */
public class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}

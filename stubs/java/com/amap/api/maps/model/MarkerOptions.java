/* Stand-in for the AMap (Gaode) map SDK (not served by any registry): no map is drawn; marker settings (never drawn, the position kept). */
package com.amap.api.maps.model;

/**
 * Settings of a marker.
 */
public class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}

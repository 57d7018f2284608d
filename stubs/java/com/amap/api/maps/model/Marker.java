/* Stand-in for the AMap (Gaode) map SDK (not served by any registry): no map is drawn; a marker placed on the map. */
package com.amap.api.maps.model;

/**
 * A marker on the map, at the position of the options it was added with.
 */
public class Marker {

    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}

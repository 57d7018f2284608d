/* Stand-in for the AMap (Gaode) map SDK (not served by any registry): no map is drawn; a coordinate pair. */
package com.amap.api.maps.model;

/**
 * A latitude and longitude in degrees.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

/* Stand-in for the AMap (Gaode) map SDK (not served by any registry): no map is drawn; a marker picture (never drawn). */
package com.amap.api.maps.model;

/**
 * A marker picture.
 */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}

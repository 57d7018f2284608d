/* Stand-in for the AMap (Gaode) map SDK (not served by any registry): no map is drawn; the my-location layer settings (never used). */
package com.amap.api.maps.model;

/**
 * Settings of the my-location layer.
 */
public class MyLocationStyle {

    public MyLocationStyle interval(long interval) {
        return this;
    }
}

/* Stand-in for the Baidu map SDK (not served by any registry): makes marker pictures (never drawn). */
package com.baidu.mapapi.map;

/**
 * Makes marker pictures.
 */
public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}

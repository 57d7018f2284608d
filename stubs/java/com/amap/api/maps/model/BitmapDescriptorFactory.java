/* Stand-in for the AMap (Gaode) map SDK (not served by any registry): no map is drawn; makes marker pictures (never drawn). */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker pictures.
 */
public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}

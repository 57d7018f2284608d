/* Stand-in for the Baidu map SDK (not served by any registry): a marker picture (never drawn). */
package com.baidu.mapapi.map;

/**
 * A marker picture.
 */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}

/* Stand-in for the Baidu search SDK (not served by any registry): the GeoCoder listener. */
package com.baidu.mapapi.search.geocode;

/**
 * Receives GeoCoder results, on the main thread.
 */
public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}

/* Stand-in for the Baidu search SDK (not served by any registry): the PoiSearch listener. */
package com.baidu.mapapi.search.poi;

/**
 * Receives PoiSearch results.
 */
public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}

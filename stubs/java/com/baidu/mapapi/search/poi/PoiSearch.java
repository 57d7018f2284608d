/* Stand-in for the Baidu search SDK (not served by any registry): place search; the app only registers its
   listener and never searches, so no result is ever sent. */
package com.baidu.mapapi.search.poi;

/**
 * Place search client.
 */
public class PoiSearch {

    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }
}

/* Stand-in for the Baidu search SDK (not served by any registry): the result of a reverse geocode. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * The places around a point, nearest first (null with RESULT_NOT_FOUND).
 */
public class ReverseGeoCodeResult extends SearchResult {

    List<PoiInfo> poiList;

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}

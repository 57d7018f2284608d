/* Stand-in for the Baidu search SDK (not served by any registry): a place detail result (never requested by the app). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * A place detail result.
 */
public class PoiDetailResult extends SearchResult {
}

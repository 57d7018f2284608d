/* Stand-in for the Baidu search SDK (not served by any registry): a place search result (no place search is requested by the app). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * A place search result.
 */
public class PoiResult extends SearchResult {
}

/* Stand-in for the Baidu search SDK (not served by any registry): an indoor place result (never requested by the app). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * An indoor place result.
 */
public class PoiIndoorResult extends SearchResult {
}

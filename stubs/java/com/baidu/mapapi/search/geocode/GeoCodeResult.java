/* Stand-in for the Baidu search SDK (not served by any registry): the result of a forward geocode (never requested by the app). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * A forward geocode result.
 */
public class GeoCodeResult extends SearchResult {
}

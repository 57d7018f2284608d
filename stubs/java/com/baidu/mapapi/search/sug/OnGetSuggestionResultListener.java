/* Stand-in for the Baidu search SDK (not served by any registry): the SuggestionSearch listener. */
package com.baidu.mapapi.search.sug;

/**
 * Receives suggestion results, on the main thread.
 */
public interface OnGetSuggestionResultListener {

    void onGetSuggestionResult(SuggestionResult result);
}

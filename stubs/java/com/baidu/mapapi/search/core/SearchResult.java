/* Stand-in for the Baidu search SDK (not served by any registry): the base of every search result. */
package com.baidu.mapapi.search.core;

/**
 * A search result; {@link #error} tells whether it holds data.
 */
public class SearchResult {

    /** Result codes. */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}

/* Stand-in for the Baidu search SDK (not served by any registry): the result of a suggestion search. */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * The matching places (null with RESULT_NOT_FOUND).
 */
public class SuggestionResult extends SearchResult {

    /** One suggestion: the place name (key), its city, district, id and coordinates (pt). */
    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
        public String uid;
        public LatLng pt;
    }

    List<SuggestionInfo> suggestions;

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}

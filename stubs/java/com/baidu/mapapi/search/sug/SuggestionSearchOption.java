/* Stand-in for the Baidu search SDK (not served by any registry): the request of a suggestion search. */
package com.baidu.mapapi.search.sug;

/**
 * City and keyword to search.
 */
public class SuggestionSearchOption {

    String city;
    String keyword;

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /** The stand-in always keeps to the city, whatever the value. */
    public SuggestionSearchOption citylimit(Boolean limit) {
        return this;
    }
}

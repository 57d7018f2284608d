/* Stand-in for the Baidu search SDK (not served by any registry): keyword suggestions over the places file
   (stubs/resources/baidu/places.json). */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

import baidu.Places;

/**
 * Suggestions: the places of the option's city whose name contains the keyword, in file order,
 * posted to the listener on the main thread. No match (or a blank keyword, or an unknown city)
 * gives RESULT_NOT_FOUND with no list.
 */
public class SuggestionSearch {

    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /** Searches; the result comes to the listener. */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        final String city = option.city;
        final String keyword = option.keyword == null ? "" : option.keyword.trim();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
                if (keyword.length() > 0) {
                    for (Places.Place p : Places.inCity(city)) {
                        if (p.name.contains(keyword)) {
                            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                            info.key = p.name;
                            info.city = p.city;
                            info.district = p.district;
                            info.uid = p.uid;
                            info.pt = new LatLng(p.lat, p.lng);
                            found.add(info);
                        }
                    }
                }
                SuggestionResult result = new SuggestionResult();
                if (found.isEmpty()) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    result.suggestions = found;
                }
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    /** Stops delivering results. */
    public void destroy() {
        listener = null;
    }
}

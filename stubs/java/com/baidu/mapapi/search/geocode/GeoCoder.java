/* Stand-in for the Baidu search SDK (not served by any registry): reverse geocoding over the places file
   (stubs/resources/baidu/places.json). */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

import baidu.Places;

/**
 * Reverse geocoding: the result, posted to the listener on the main thread, lists the places of
 * the point's city nearest first (at most {@link #MAX_POIS}); a point outside the places file's
 * area gives RESULT_NOT_FOUND.
 */
public class GeoCoder {

    private static final int MAX_POIS = 10;

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Looks up the option's point; the result comes to the listener. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                List<Places.Place> places = point == null
                        ? new ArrayList<Places.Place>() : Places.around(point.latitude, point.longitude, MAX_POIS);
                if (places.isEmpty()) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    List<PoiInfo> pois = new ArrayList<>();
                    for (Places.Place p : places) {
                        PoiInfo poi = new PoiInfo();
                        poi.name = p.name;
                        poi.uid = p.uid;
                        poi.address = p.district + p.address;
                        poi.city = p.city;
                        poi.location = new LatLng(p.lat, p.lng);
                        pois.add(poi);
                    }
                    result.poiList = pois;
                }
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}

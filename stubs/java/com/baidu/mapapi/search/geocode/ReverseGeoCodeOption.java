/* Stand-in for the Baidu search SDK (not served by any registry): the request of a reverse geocode. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * The point to look up.
 */
public class ReverseGeoCodeOption {

    LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}

/* Stand-in for the Baidu search SDK (not served by any registry): one place of a result. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * A place: name, id, address (district and street address), city and coordinates.
 */
public class PoiInfo {

    public String name;
    public String uid;
    public String address;
    public String city;
    public LatLng location;
}

/* Stand-in for the AMap (Gaode) map SDK (not served by any registry): no map is drawn; the map only keeps its markers. */
package com.amap.api.maps;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView; nothing is drawn, the markers are kept.
 */
public class AMap {

    private final List<Marker> markers = new ArrayList<>();

    AMap() {
    }

    public void showIndoorMap(boolean enabled) {
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void clear() {
        markers.clear();
    }

    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        for (MarkerOptions o : options) {
            added.add(new Marker(o.getPosition()));
        }
        markers.addAll(added);
        return added;
    }

    /** The markers the map shows (added since the last clear). */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }
}

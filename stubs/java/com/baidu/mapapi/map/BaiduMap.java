/* Stand-in for the Baidu map SDK (not served by any registry): every map call does nothing and no map
   event is ever sent. */
package com.baidu.mapapi.map;

import android.view.MotionEvent;

/**
 * The map of a MapView; nothing is drawn.
 */
public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /** Map camera changes (never sent by the stand-in). */
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    /** Touches on the map (never sent by the stand-in). */
    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final UiSettings uiSettings = new UiSettings();

    BaiduMap() {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
    }

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }
}

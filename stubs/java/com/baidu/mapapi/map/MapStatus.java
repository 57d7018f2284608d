/* Stand-in for the Baidu map SDK (not served by any registry): a map camera state. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

/**
 * A camera state: zoom level and visible area (no area in the stand-in: nothing is shown).
 */
public class MapStatus {

    public final float zoom;
    public final LatLngBounds bound;

    MapStatus(float zoom, LatLngBounds bound) {
        this.zoom = zoom;
        this.bound = bound;
    }

    /** Builds a camera state. */
    public static class Builder {
        private float zoom;

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(zoom, null);
        }
    }
}

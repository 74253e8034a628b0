/*
 * Plain stand-in for the Baidu map SDK's MapStatusUpdate (not served by any registry):
 * a requested change of zoom level and/or centre.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    private final Float zoom;
    private final LatLng target;

    MapStatusUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }

    /** New zoom level, or null if this update does not zoom. */
    public Float getZoom() {
        return zoom;
    }

    /** New centre, or null if this update does not move the map. */
    public LatLng getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return "MapStatusUpdate{zoom=" + zoom + ", target=" + target + "}";
    }
}

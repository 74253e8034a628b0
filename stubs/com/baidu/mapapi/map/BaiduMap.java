/*
 * Plain stand-in for the Baidu map SDK's BaiduMap (not served by any registry): draws nothing,
 * keeps the overlays, status updates (zoom, centre), map type and my-location settings it is given.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final List<MapStatusUpdate> statusUpdates = new ArrayList<MapStatusUpdate>();
    private int mapType = MAP_TYPE_NORMAL;
    private float zoom = 12f;
    private LatLng center;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;

    BaiduMap() {
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    private void apply(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        statusUpdates.add(update);
        if (update.getZoom() != null) {
            zoom = update.getZoom();
        }
        if (update.getTarget() != null) {
            center = update.getTarget();
        }
    }

    /** Current zoom level (12 until a zoom update is applied). */
    public float getZoom() {
        return zoom;
    }

    /** Current centre, or null until a newLatLng update is applied. */
    public LatLng getCenter() {
        return center;
    }

    /** Every update given to setMapStatus/animateMapStatus, in order. */
    public List<MapStatusUpdate> getMapStatusUpdates() {
        return Collections.unmodifiableList(statusUpdates);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** All overlays currently on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    /** The markers among the overlays, in the order they were added. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        this.myLocationConfiguration = configuration;
    }

    public MyLocationConfiguration getLocationConfigeration() {
        return myLocationConfiguration;
    }
}

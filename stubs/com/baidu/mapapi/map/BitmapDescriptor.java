/*
 * Plain stand-in for the Baidu map SDK's BitmapDescriptor (not served by any registry):
 * only remembers the drawable resource id it was made from.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void recycle() {
    }
}

/*
 * Plain stand-in for the Baidu map SDK's BitmapDescriptorFactory (not served by any registry):
 * makes BitmapDescriptor stand-ins from drawable resource ids.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}

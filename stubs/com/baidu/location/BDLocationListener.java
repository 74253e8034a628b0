/*
 * Plain stand-in for the Baidu location SDK's BDLocationListener (not served by any registry):
 * the callback a LocationClient stand-in calls on the main thread with each BDLocation.
 */
package com.baidu.location;

public interface BDLocationListener {

    /** Called on the main thread with every location the client has. */
    void onReceiveLocation(BDLocation location);

    /** Wi-Fi hotspot notice; the stand-in never calls it. */
    default void onConnectHotSpotMessage(String message, int state) {
    }
}

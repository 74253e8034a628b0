/*
 * Plain stand-in for the Baidu map SDK's OverlayOptions (not served by any registry):
 * the description a BaiduMap stand-in turns into an Overlay in addOverlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {
    }

    abstract Overlay newOverlay();
}

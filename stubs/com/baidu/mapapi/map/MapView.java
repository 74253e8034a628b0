/*
 * Plain stand-in for the Baidu map SDK's MapView (not served by any registry): an empty
 * FrameLayout (inflatable from layouts) whose BaiduMap only records what it is given.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private static boolean mapCustomEnabled;

    private final BaiduMap map = new BaiduMap();
    private String lifecycleState = "created";

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        lifecycleState = "resumed";
    }

    public void onPause() {
        lifecycleState = "paused";
    }

    public void onDestroy() {
        lifecycleState = "destroyed";
    }

    /** "created", "resumed", "paused" or "destroyed": the last lifecycle call made. */
    public String getLifecycleState() {
        return lifecycleState;
    }

    public static void setMapCustomEnable(boolean enable) {
        mapCustomEnabled = enable;
    }

    public static boolean isMapCustomEnabled() {
        return mapCustomEnabled;
    }
}

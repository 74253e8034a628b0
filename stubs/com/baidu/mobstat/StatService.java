/*
 * Plain stand-in for the Baidu analytics SDK's StatService (not served by any registry):
 * every call does nothing; no data is collected or sent.
 */
package com.baidu.mobstat;

import android.content.Context;

public final class StatService {

    private StatService() {
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int timeInterval,
            boolean onlyWifi) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

/*
 * Plain stand-in for the WeChat share SDK's SendMessageToWX (not served by any registry):
 * holds the Req model (message and target scene) given to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        /** Share to a chat. */
        public static final int WXSceneSession = 0;
        /** Share to the moments timeline. */
        public static final int WXSceneTimeline = 1;
        /** Add to favourites. */
        public static final int WXSceneFavorite = 2;

        public WXMediaMessage message;
        public int scene = WXSceneSession;

        public Req() {
        }
    }
}

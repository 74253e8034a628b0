/*
 * Exposes three methods to WebView JavaScript. config and closeActivity send empty messages 0, 1
 * or 2 to the NotifyDetailsActivity's mHandler, and getToken reads the cached user's token.
 */
package com.quanotra.property.entity;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.quanotra.property.activity.notify.NotifyDetailsActivity;
import com.quanotra.property.util.APPCache;

public class NotifyJavaScriptInterface {
    private NotifyDetailsActivity context;

    /**
     * The cast runs at construction, so passing any Context that is not a NotifyDetailsActivity
     * throws ClassCastException right away.
     */
    public NotifyJavaScriptInterface(Context context) {
        this.context = (NotifyDetailsActivity) context;
    }

    /**
     * Only the exact string noback sends message 0. Any other value, including null, sends 1, and
     * the fixed string is returned in both cases.
     */
    @JavascriptInterface
    public String config(String str) {
        //「隐藏导航栏」 noback，隐藏,其它显示
        if ("noback".equals(str)) {
            //隐藏导航栏
            context.mHandler.sendEmptyMessage(0);
        } else {
            //显示导航栏
            context.mHandler.sendEmptyMessage(1);
        }
        return "JS call Andorid";
    }

    @JavascriptInterface
    public void closeActivity() {
        context.mHandler.sendEmptyMessage(2);
    }

    @JavascriptInterface
    public String getToken() {
        // Yields an empty string rather than null when no user is cached.
        String tokenId = "";
        if (APPCache.user != null) {
            tokenId = APPCache.user.getTokenId();
        }
        return tokenId;
    }


}

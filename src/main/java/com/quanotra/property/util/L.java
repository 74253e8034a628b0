/*
 * Wraps debug logging; String.valueOf turns a null message into the text "null".
 */
package com.quanotra.property.util;

import android.util.Log;

/**
 * 调试日志
 */
public class L {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

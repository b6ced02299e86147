/*
 * Verbose Android logging that uses the tag InnerSDK by default and logs a null message as an
 * empty string.
 */
package com.tp.adx.sdk.util;

import android.util.Log;

public class InnerLog {
    public static void v(String msg) {
        v("InnerSDK", msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg == null ? "" : msg);
    }
}

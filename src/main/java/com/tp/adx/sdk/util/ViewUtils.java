/*
 * Converts pixels to density-independent units, rounded to nearest: 45 px at density 2.0 gives 23.
 */
package com.tp.adx.sdk.util;

import android.content.Context;

public class ViewUtils {
    public static int pxToDp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}

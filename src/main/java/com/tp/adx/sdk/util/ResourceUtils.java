package com.tp.adx.sdk.util;

import android.content.Context;

/**
 * Resource ids by name, in the app's own package.
 */
public class ResourceUtils {
    public static int getLayoutIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getViewIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}

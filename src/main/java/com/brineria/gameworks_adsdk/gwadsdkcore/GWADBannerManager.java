/*
 * A singleton whose addViewToRoot lays a view over the activity's existing content with the given
 * layout params; initialize does nothing.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lays banner containers over the activity's content.
 */
public class GWADBannerManager {
    private static GWADBannerManager Instance;

    public static GWADBannerManager GetInstance() {
        if (Instance == null)
            Instance = new GWADBannerManager();
        return Instance;
    }

    public void initialize() {
    }

    public void addViewToRoot(Activity activity, View view, FrameLayout.LayoutParams params) {
        // Like any view change, this must run on the activity's UI thread.
        activity.addContentView(view, params);
    }
}

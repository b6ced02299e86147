/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): keeps the setting and logs it.
 * See README.
 */
package com.tradplus.ads.base.common;

import android.util.Log;

public class TPUseTimeManager {
    private static final TPUseTimeManager instance = new TPUseTimeManager();
    private boolean trackUseTimeAllow;

    public static TPUseTimeManager getInstance() {
        return instance;
    }

    public void setTrackUseTimeAllow(boolean allow) {
        trackUseTimeAllow = allow;
        Log.i("TradPlusSdk", "setTrackUseTimeAllow " + trackUseTimeAllow);
    }
}

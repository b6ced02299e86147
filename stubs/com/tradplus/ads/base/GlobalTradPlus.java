/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): the WeChat app id is handed on to
 * the ad exchange, as the SDK does. See README.
 */
package com.tradplus.ads.base;

import android.util.Log;

import com.tp.adx.sdk.common.GlobalInner;

public class GlobalTradPlus {
    private static final GlobalTradPlus instance = new GlobalTradPlus();

    public static GlobalTradPlus getInstance() {
        return instance;
    }

    public void setWxAppId(String appId) {
        Log.i("TradPlusSdk", "setWxAppId " + appId);
        GlobalInner.getInstance().setWxAppId(appId);
    }
}

/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): hands every impression to the
 * listener that TradPlusSdk.setGlobalImpressionListener set. See README.
 */
package com.tradplus.ads.core;

import com.tradplus.ads.base.bean.TPAdInfo;

public class GlobalImpressionManager {
    static GlobalImpressionListener listener;

    public static void setListener(GlobalImpressionListener impressionListener) {
        listener = impressionListener;
    }

    public static void onImpression(TPAdInfo info) {
        if (listener != null)
            listener.onImpressionSuccess(info);
    }

    public interface GlobalImpressionListener {
        void onImpressionSuccess(TPAdInfo tpAdInfo);
    }
}

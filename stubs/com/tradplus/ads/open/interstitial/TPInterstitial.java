/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): an interstitial unit whose ads
 * always fill. loadAd reports onAdLoaded; showAd reports the impression and the close, then loads
 * the next ad, as the SDK's automatic loading does. Callbacks come on the main thread. See README.
 */
package com.tradplus.ads.open.interstitial;

import android.app.Activity;
import android.util.Log;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.core.GlobalImpressionManager;
import com.tradplus.ads.open.TradPlusSdk;

public class TPInterstitial {
    private final String unitId;
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean loading;

    public TPInterstitial(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        if (ready || loading)
            return;
        loading = true;
        TradPlusSdk.runOnMain(new Runnable() {
            public void run() {
                loading = false;
                ready = true;
                if (listener != null)
                    listener.onAdLoaded(new TPAdInfo(unitId, "interstitial"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void entryAdScenario(String scenario) {
        Log.i(TradPlusSdk.TAG, "interstitial " + unitId + " entryAdScenario '" + scenario + "'");
    }

    public void showAd(Activity activity, String scenario) {
        if (!ready)
            return;
        ready = false;
        Log.i(TradPlusSdk.TAG, "interstitial " + unitId + " shown, scenario '" + scenario + "'");
        final TPAdInfo info = new TPAdInfo(unitId, "interstitial");
        TradPlusSdk.runOnMain(new Runnable() {
            public void run() {
                if (listener != null)
                    listener.onAdImpression(info);
                GlobalImpressionManager.onImpression(info);
                if (listener != null)
                    listener.onAdClosed(info);
                loadAd();
            }
        });
    }
}

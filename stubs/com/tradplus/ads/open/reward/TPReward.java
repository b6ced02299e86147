/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): a rewarded unit whose ads always
 * fill. loadAd reports onAdLoaded and onAdAllLoaded(true); showAd reports the impression, the
 * reward and the close, then loads the next ad. Callbacks come on the main thread. See README.
 */
package com.tradplus.ads.open.reward;

import android.app.Activity;
import android.util.Log;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.core.GlobalImpressionManager;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.TradPlusSdk;

/**
 * The activity passed to the constructor and to showAd is ignored here and nothing is displayed,
 * unlike the TradPlus SDK, which shows the ad full-screen in that activity; this stub reports the
 * impression, reward and close in a single main-thread task instead.
 */
public class TPReward {
    private final String unitId;
    private RewardAdListener listener;
    private LoadAdEveryLayerListener allAdLoadListener;
    private boolean ready;
    private boolean loading;

    public TPReward(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(RewardAdListener adListener) {
        listener = adListener;
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener loadListener) {
        allAdLoadListener = loadListener;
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
                    listener.onAdLoaded(new TPAdInfo(unitId, "rewarded-video"));
                if (allAdLoadListener != null)
                    allAdLoadListener.onAdAllLoaded(true);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void entryAdScenario(String scenario) {
        Log.i(TradPlusSdk.TAG, "rewarded " + unitId + " entryAdScenario '" + scenario + "'");
    }

    public void showAd(Activity activity, String scenario) {
        if (!ready)
            return;
        ready = false;
        Log.i(TradPlusSdk.TAG, "rewarded " + unitId + " shown, scenario '" + scenario + "'");
        final TPAdInfo info = new TPAdInfo(unitId, "rewarded-video");
        TradPlusSdk.runOnMain(new Runnable() {
            public void run() {
                if (listener != null)
                    listener.onAdImpression(info);
                GlobalImpressionManager.onImpression(info);
                if (listener != null) {
                    listener.onAdReward(info);
                    listener.onAdClosed(info);
                }
                loadAd();
            }
        });
    }
}

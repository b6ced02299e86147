/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): a banner view whose ads always
 * fill. loadAd reports onAdLoaded and, as the SDK does without closeAutoShow(), shows a plain
 * placeholder at once and reports the impression. Callbacks come on the main thread. See README.
 */
package com.tradplus.ads.open.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.core.GlobalImpressionManager;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.TradPlusSdk;

import java.util.Map;

public class TPBanner extends FrameLayout {
    private String unitId;
    private BannerAdListener listener;
    private LoadAdEveryLayerListener allAdLoadListener;
    private boolean shown;
    private boolean destroyed;

    public TPBanner(Context context) {
        super(context);
    }

    public void setCustomParams(Map<String, Object> params) {
        Log.i(TradPlusSdk.TAG, "banner custom params " + params);
    }

    public void setAdListener(BannerAdListener adListener) {
        listener = adListener;
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener loadListener) {
        allAdLoadListener = loadListener;
    }

    public void setAutoDestroy(boolean autoDestroy) {
        Log.i(TradPlusSdk.TAG, "banner autoDestroy " + autoDestroy);
    }

    public void loadAd(String adUnitId) {
        unitId = adUnitId;
        TradPlusSdk.runOnMain(new Runnable() {
            public void run() {
                if (destroyed)
                    return;
                if (listener != null)
                    listener.onAdLoaded(new TPAdInfo(unitId, "banner"));
                if (allAdLoadListener != null)
                    allAdLoadListener.onAdAllLoaded(true);
                display();
            }
        });
    }

    /** Nothing to do: the ad already shows as soon as it loads. */
    public void showAd() {
    }

    private void display() {
        if (shown || destroyed)
            return;
        shown = true;
        TextView placeholder = new TextView(getContext());
        placeholder.setText("AD " + unitId);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8));
        placeholder.setGravity(Gravity.CENTER);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        final TPAdInfo info = new TPAdInfo(unitId, "banner");
        TradPlusSdk.runOnMain(new Runnable() {
            public void run() {
                if (listener != null)
                    listener.onAdImpression(info);
                GlobalImpressionManager.onImpression(info);
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
        removeAllViews();
    }
}

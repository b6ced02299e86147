/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt). See README.
 */
package com.tradplus.ads.open.banner;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public interface BannerAdListener {
    void onBannerRefreshed();

    void onAdLoaded(TPAdInfo info);

    void onAdLoadFailed(TPAdError error);

    void onAdImpression(TPAdInfo info);

    void onAdClicked(TPAdInfo info);

    void onAdShowFailed(TPAdError error, TPAdInfo info);

    void onAdClosed(TPAdInfo info);
}

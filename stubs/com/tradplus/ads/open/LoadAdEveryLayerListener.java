/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt). See README.
 */
package com.tradplus.ads.open;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public interface LoadAdEveryLayerListener {
    void onAdAllLoaded(boolean allLoaded);

    void onAdStartLoad(String unitId);

    void oneLayerLoadFailed(TPAdError error, TPAdInfo info);

    void oneLayerLoadStart(TPAdInfo info);

    void oneLayerLoaded(TPAdInfo info);

    void onAdIsLoading(String unitId);

    void onBiddingStart(TPAdInfo info);

    void onBiddingEnd(TPAdInfo info, TPAdError error);
}

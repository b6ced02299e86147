/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt). See README.
 */
package com.tradplus.ads.base.common;

public class TPPrivacyManager {
    public interface OnPrivacyRegionListener {
        void onSuccess(boolean isGDPR, boolean isCalifornia, boolean isEEA);

        void onFailed();
    }
}

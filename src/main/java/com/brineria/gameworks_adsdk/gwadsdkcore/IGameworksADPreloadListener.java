/*
 * Load progress reported by each plugin that preloadAd reaches.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADPreloadListener {
    void onPreloadSuccess(String msg);

    void onPreloadFailed(String msg, String arg);

    void onInstADLoaded(String msg);

    void onVideoADLoaded(String msg);

    void onBannerLoaded(String msg);
}

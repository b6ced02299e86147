/*
 * The calls GWADSDKFactory makes on a plugin. The lifecycle, load, show, banner and tracking calls
 * are passed through, and the availability and priority methods decide which plugin shows an ad.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;

import java.util.Map;

/**
 * One ad network plugin, driven by GWADManager through GWADSDKFactory.
 */
public interface IGameworksADTemplate {
    void onActivityDestroy(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityStart(Activity activity);

    void onActivityStop(Activity activity);

    void initComponents(Activity activity);

    boolean isInstAdAvaliable();

    boolean isVideoAdAvaliable();

    boolean isBannerAdAvaliable();

    void enableTestMode();

    String getPluginName();

    /**
     * GWADSDKFactory passes "inst", "video" or "banner", and only picks a plugin whose value is
     * above 1.
     */
    int getPriority(String adType);

    void preloadAd(Activity activity, IGameworksADPreloadListener listener);

    void showAd(Activity activity, String adType);

    void reloadAd(Activity activity);

    void reloadBanner(Activity activity);

    String getVersionCode();

    void setBannerLayoutGravity(int gravityFlag);

    void showBanner(Activity activity);

    void hideBanner(Activity activity);

    void showInstAd(Activity activity);

    void showVideoAd(Activity activity);

    void reportCustomEvent(String action, Map<String, String> extras);

    void setBannerListener(IGameworksADBannerListener listener);

    void setAdEventTrackListener(IGameworksAdEventTrackListener listener);

    void setAdListener(IGameworksADShowListener listener);

    void setAdRewardListener(IGameworksADRewardListener listener);
}

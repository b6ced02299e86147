/*
 * Test plugin that records each call it receives in the static calls list as a short string and
 * reports availability from the static ready flag. Both are static, so they persist across
 * GWTestSupport.restart and across tests unless a test resets them. setAdListener keeps the show
 * listener so a test can fire show callbacks itself.
 */
package com.brineria.gameworks_adsdk.gwadsdk_fake;

import android.app.Activity;

import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksAdEventTrackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test plugin found by GWADSDKFactory under the name "fake"; records what it is asked to do. */
public class GWADSDK_fake extends BaseGameworksAdTemplate implements IGameworksADTemplate {
    /**
     * Entries look like "init:" plus the app id, "show:inst", "gravity:" plus the value, or
     * "event:" plus the action and the map's toString.
     */
    public static final List<String> calls = new ArrayList<>();
    /**
     * One flag drives all three availability checks.
     */
    public static boolean ready = true;
    public IGameworksADShowListener showListener;

    private void call(String what) { calls.add(what); }

    public void onActivityDestroy(Activity a) { call("destroy"); }
    public void onActivityPause(Activity a) { call("pause"); }
    public void onActivityResume(Activity a) { call("resume"); }
    public void onActivityStart(Activity a) { call("start"); }
    public void onActivityStop(Activity a) { call("stop"); }
    /**
     * Records whatever getAppid returns for "fake".
     */
    public void initComponents(Activity a) { call("init:" + getAppid("fake")); }
    public boolean isInstAdAvaliable() { return ready; }
    public boolean isVideoAdAvaliable() { return ready; }
    public boolean isBannerAdAvaliable() { return ready; }
    public void enableTestMode() { call("testMode"); }
    public String getPluginName() { return "fake"; }
    /**
     * "inst" and "video" use their own priority lookups, and any other type, such as "banner",
     * uses the banner lookup. Each lookup is passed 10.
     */
    public int getPriority(String type) {
        return type.equals("inst") ? getInstAdPriority("fake", 10)
                : type.equals("video") ? getVideoAdPriority("fake", 10) : getBannerAdPriority("fake", 10);
    }
    public void preloadAd(Activity a, IGameworksADPreloadListener l) { call("preload"); }
    public void showAd(Activity a, String type) { call("show:" + type); }
    /**
     * reloadAd, showInstAd, showVideoAd and the banner, event-track and reward listener setters
     * record nothing, so they never appear in calls.
     */
    public void reloadAd(Activity a) { }
    public void reloadBanner(Activity a) { call("reloadBanner"); }
    public String getVersionCode() { return "1.2.3"; }
    public void setBannerLayoutGravity(int g) { call("gravity:" + g); }
    public void showBanner(Activity a) { call("showBanner"); }
    public void hideBanner(Activity a) { call("hideBanner"); }
    public void showInstAd(Activity a) { }
    public void showVideoAd(Activity a) { }
    /**
     * Extras are joined by string concatenation, so null extras appear as "null".
     */
    public void reportCustomEvent(String action, Map<String, String> extras) { call("event:" + action + extras); }
    public void setBannerListener(IGameworksADBannerListener l) { }
    public void setAdEventTrackListener(IGameworksAdEventTrackListener l) { }
    public void setAdListener(IGameworksADShowListener l) { showListener = l; }
    public void setAdRewardListener(IGameworksADRewardListener l) { }
}

/*
 * Keeps the plugins created so far in one static, insertion-ordered map guarded by the class lock.
 * getCustomADSDK creates each plugin by reflection the first time its name is asked for. The show
 * methods pick one ready plugin by priority and hand it the listeners before it shows. The other
 * calls are passed to every created plugin. Plugins that were never asked for by name take part in
 * none of this.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.app.AlertDialog;

import com.brineria.gameworks_payment_java.utility.GLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the ad plugins that the config lists, one instance per name, and picks the plugin that
 * shows each ad. The plugin for name "x" is com.brineria.gameworks_adsdk.gwadsdk_x.GWADSDK_x.
 */
public class GWADSDKFactory {
    /**
     * Insertion order fixes the order of all(), so in a priority tie the plugin created first
     * wins.
     */
    private static final Map<String, IGameworksADTemplate> plugins = new LinkedHashMap<>();
    private static GWADSDKFactory Instance;

    public static GWADSDKFactory getInstance() {
        if (Instance == null)
            Instance = new GWADSDKFactory();
        return Instance;
    }

    /**
     * A failed creation is logged and returns null without being cached, so a later call tries
     * again. The plugin class needs a public no-argument constructor.
     */
    public static synchronized IGameworksADTemplate getCustomADSDK(String name) {
        IGameworksADTemplate plugin = plugins.get(name);
        if (plugin == null) {
            String className = "com.brineria.gameworks_adsdk.gwadsdk_" + name + ".GWADSDK_" + name;
            try {
                plugin = (IGameworksADTemplate) Class.forName(className).getDeclaredConstructor().newInstance();
                plugins.put(name, plugin);
            } catch (Exception ex) {
                GLog.LogError("[GWADSDKFactory] no ad plugin " + className + ": " + ex);
            }
        }
        return plugin;
    }

    /**
     * Returns a snapshot array, so the loops call the plugins outside the lock even if another
     * thread adds a plugin meanwhile.
     */
    private static synchronized IGameworksADTemplate[] all() {
        return plugins.values().toArray(new IGameworksADTemplate[0]);
    }

    /**
     * An unknown ad type is never ready.
     */
    private static boolean isReady(IGameworksADTemplate plugin, String adType) {
        switch (adType) {
            case "inst":
                return plugin.isInstAdAvaliable();
            case "video":
                return plugin.isVideoAdAvaliable();
            case "banner":
                return plugin.isBannerAdAvaliable();
            default:
                return false;
        }
    }

    /**
     * Of the plugins whose ad of this type is ready and whose priority for it is above 1, the one
     * with the highest priority; null when there is none.
     */
    private static IGameworksADTemplate pick(String adType) {
        IGameworksADTemplate best = null;
        for (IGameworksADTemplate plugin : all()) {
            int priority = plugin.getPriority(adType);
            // Example: A has priority 3 and is ready, B has 1 and is ready, C has 5 and is not
            // ready; A is chosen. B is skipped because 1 is not above 1. On equal priorities the
            // first in creation order stays, because the comparison is strict.
            if (priority > 1 && isReady(plugin, adType) && (best == null || priority > best.getPriority(adType)))
                best = plugin;
        }
        return best;
    }

    /**
     * Only plugins already created are preloaded.
     */
    public void preloadAd(Activity activity, IGameworksADPreloadListener listener) {
        for (IGameworksADTemplate plugin : all())
            plugin.preloadAd(activity, listener);
    }

    public void showAd(Activity activity, String adType, IGameworksADShowListener showListener,
                       IGameworksADRewardListener rewardListener) {
        IGameworksADTemplate plugin = pick(adType);
        if (plugin == null) {
            GLog.LogWarning("[GWADSDKFactory] no " + adType + " ad ready");
            if (showListener != null)
                showListener.onShowFailed("fail", "no " + adType + " ad ready");
            return;
        }
        // The listeners are set just before the show, so the chosen plugin reports to the ones
        // passed in this call.
        plugin.setAdListener(showListener);
        plugin.setAdRewardListener(rewardListener);
        plugin.showAd(activity, adType);
    }

    public void showBannerAd(Activity activity, IGameworksADBannerListener listener) {
        IGameworksADTemplate plugin = pick("banner");
        if (plugin == null) {
            if (listener != null)
                listener.onBannerError("no banner ad ready");
            return;
        }
        plugin.setBannerListener(listener);
        plugin.showBanner(activity);
    }

    public void closeBannerAd(Activity activity) {
        // Asks every created plugin to hide, not only the one that showed the banner.
        for (IGameworksADTemplate plugin : all())
            plugin.hideBanner(activity);
    }

    public void reloadBanner(Activity activity) {
        for (IGameworksADTemplate plugin : all())
            plugin.reloadBanner(activity);
    }

    public void setBannerLayoutGravity(int gravity) {
        for (IGameworksADTemplate plugin : all())
            plugin.setBannerLayoutGravity(gravity);
    }

    public void reportCustomEvent(String key, Map<String, String> value) {
        for (IGameworksADTemplate plugin : all())
            plugin.reportCustomEvent(key, value);
    }

    /**
     * A plain dialog listing each plugin with its version and which of its ads are ready.
     */
    public void showTestPanel(Activity activity) {
        StringBuilder text = new StringBuilder();
        for (IGameworksADTemplate plugin : all()) {
            text.append(plugin.getPluginName()).append(' ').append(plugin.getVersionCode())
                    .append("\ninst: ").append(plugin.isInstAdAvaliable())
                    .append("  video: ").append(plugin.isVideoAdAvaliable())
                    .append("  banner: ").append(plugin.isBannerAdAvaliable()).append("\n\n");
        }
        // Empty only when no plugin has been created yet.
        if (text.length() == 0)
            text.append("no ad plugins");
        // trim drops the blank lines that follow the last plugin.
        new AlertDialog.Builder(activity).setTitle("GameWorks AD test panel")
                .setMessage(text.toString().trim()).setPositiveButton("OK", null).show();
    }
}

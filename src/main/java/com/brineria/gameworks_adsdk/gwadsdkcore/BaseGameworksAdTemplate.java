/*
 * Builds plugin-specific keys and reads them from GWADLocalData's shared properties, so every
 * value reflects the config merged so far.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import com.brineria.gameworks_adsdk.data.GWADLocalData;

/**
 * Base of the ad plugins: reads each plugin's settings from the ad properties, under
 * "&lt;plugin&gt;.appid" and "&lt;plugin&gt;.&lt;type&gt;.priority" / "&lt;plugin&gt;.&lt;type&gt;.scene_id".
 */
public abstract class BaseGameworksAdTemplate {

    private static String read(String key, String def) {
        return GWADLocalData.GetInstance().readProperty(key, def);
    }

    /**
     * Example: plugin "tradplus" and type "video" read "tradplus.video.priority". When that key is
     * missing, the default goes through as text and parses back to def; when it is not a number,
     * the result is also def.
     */
    private static int priority(String plugin, String type, int def) {
        return GWADLocalData.tryParseInteger(read(plugin + "." + type + ".priority", Integer.toString(def)), def);
    }

    /**
     * Empty when the config has no appid for the plugin.
     */
    public String getAppid(String plugin) {
        return read(plugin + ".appid", "");
    }

    public int getInstAdPriority(String plugin, int def) {
        return priority(plugin, "inst", def);
    }

    public int getVideoAdPriority(String plugin, int def) {
        return priority(plugin, "video", def);
    }

    public int getBannerAdPriority(String plugin, int def) {
        return priority(plugin, "banner", def);
    }

    public String getInstSceneID(String plugin) {
        return read(plugin + ".inst.scene_id", "");
    }

    public String getVideoSceneID(String plugin) {
        return read(plugin + ".video.scene_id", "");
    }

    public String getBannerSceneID(String plugin) {
        return read(plugin + ".banner.scene_id", "");
    }
}

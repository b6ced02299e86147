/*
 * Keeps the ad properties in one string map shared by several threads and guarded by this
 * instance's monitor. readConfig first merges the cached file into the map. requestNetworkConfig
 * later lays the server's keys over it: server values replace cached ones, and keys found only in
 * the cache stay. writeAllProperty saves the whole merged map. The readers see whatever has been
 * merged by the time they are called.
 */
package com.brineria.gameworks_adsdk.data;

import android.app.Activity;
import android.text.TextUtils;

import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRequestCallback;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad properties: the config fetched from the ad config server, laid over the copy that the
 * last writeAllProperty kept on the device. The config is one flat JSON object of strings.
 */
public class GWADLocalData {
    public static final String CACHE_FILE = "gwad_properties.json";
    public static final String KEY_AD_SRV = "ad_srv";

    /**
     * Created on the first GetInstance call.
     */
    private static GWADLocalData Instance;
    private final Map<String, String> properties = new HashMap<>();

    public static GWADLocalData GetInstance() {
        if (Instance == null)
            Instance = new GWADLocalData();
        return Instance;
    }

    /**
     * Merges into the map without clearing it. When no cache file is loaded (null), nothing
     * changes.
     */
    public synchronized void readConfig(Activity activity) {
        byte[] data = Utility.LoadFromData(activity, CACHE_FILE);
        if (data != null)
            properties.putAll(Utility.JsonMapConverter(new String(data, StandardCharsets.UTF_8)));
    }

    /**
     * Fetches the config off the main thread; on failure the properties stay as they were. The
     * callback runs on that thread once the request has ended either way.
     */
    public void requestNetworkConfig(final IGameworksADRequestCallback callback) {
        // The URL is read when the request starts, so GWADAppConfig.readConfig must already have
        // run. Otherwise the URL is "", new URL throws, the warning is logged and the callback
        // still runs.
        final String url = GWADAppConfig.GetInstance().getConfigUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // A status other than 200 becomes an exception, so the same catch logs it and
                    // keeps the cached config.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                        throw new IllegalStateException("HTTP " + conn.getResponseCode());
                    InputStream is = conn.getInputStream();
                    Map<String, String> config = Utility.JsonMapConverter(Utility.StreamToString(is).trim());
                    // Locks the same monitor as the synchronized methods, so readers never see a
                    // half-merged map.
                    synchronized (GWADLocalData.this) {
                        properties.putAll(config);
                    }
                    GLog.Log("[GWADLocalData] ad config fetched: " + config.size() + " properties");
                } catch (Exception ex) {
                    GLog.LogWarning("[GWADLocalData] ad config request failed, cached config kept: " + ex);
                }
                // Runs on the request thread after success or failure; a null callback is skipped.
                if (callback != null)
                    callback.Invoke();
            }
        }, "GWADConfigRequest").start();
    }

    /**
     * The plugin names, from the comma-separated "ad_srv" property.
     */
    public synchronized List<String> getAdSrv() {
        List<String> result = new ArrayList<>();
        // Example: "tradplus, ,admob" gives [tradplus, admob]. A missing or empty property splits
        // into [""] and gives an empty list.
        for (String name : readProperty(KEY_AD_SRV, "").split(",")) {
            if (!TextUtils.isEmpty(name.trim()))
                result.add(name.trim());
        }
        return result;
    }

    public synchronized String readProperty(String key, String def) {
        String value = properties.get(key);
        // Only a missing key falls back to def; an empty string stored under the key is returned
        // as it is.
        return value == null ? def : value;
    }

    public synchronized void writeProperty(String key, String value) {
        properties.put(key, value);
    }

    /**
     * Saves every property in the map, the values fetched from the server included.
     */
    public synchronized void writeAllProperty(Activity activity) {
        Utility.SaveToData(activity, Utility.CreateJson(properties).getBytes(StandardCharsets.UTF_8), CACHE_FILE);
    }

    /**
     * Surrounding spaces are trimmed, so " 7 " gives 7. A null value, "12a" or a number out of int
     * range gives def.
     */
    public static int tryParseInteger(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception ex) {
            return def;
        }
    }
}

/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): keeps the segments and logs them.
 * See README.
 */
package com.tradplus.ads.base.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SegmentUtils {
    private static final Map<String, String> customMap = new HashMap<>();
    private static final Map<String, Map<String, String>> placementCustomMaps = new HashMap<>();

    public static void initCustomMap(Map<String, String> map) {
        customMap.putAll(map);
        Log.i("TradPlusSdk", "initCustomMap " + customMap);
    }

    public static void initPlacementCustomMap(String placementId, Map<String, String> map) {
        placementCustomMaps.put(placementId, map);
        Log.i("TradPlusSdk", "initPlacementCustomMap " + placementId + " " + map);
    }
}

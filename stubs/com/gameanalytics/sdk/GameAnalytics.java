/*
 * Stand-in for the GameAnalytics SDK, an analytics service that is not rebuilt here: each event
 * is written to the log under the tag "GameAnalytics" instead of being sent. See README.
 */
package com.gameanalytics.sdk;

import android.util.Log;

import org.json.JSONObject;

public class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    public static void addAdEvent(GAAdAction action, GAAdType type, String sdkName, String placement) {
        Log.i(TAG, "addAdEvent " + action + " " + type + " " + sdkName + " " + placement);
    }

    public static void addImpressionEvent(String adNetworkName, String adNetworkVersion, JSONObject impressionData) {
        Log.i(TAG, "addImpressionEvent " + adNetworkName + " " + adNetworkVersion + " " + impressionData);
    }
}

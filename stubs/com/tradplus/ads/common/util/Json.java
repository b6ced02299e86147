/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): JSON parsing handed on to
 * org.json. See README.
 */
package com.tradplus.ads.common.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Json {
    /**
     * The members of a JSON object as strings; malformed JSON throws JSONException.
     */
    public static Map<String, String> jsonStringToMap(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.getString(key));
        }
        return map;
    }
}

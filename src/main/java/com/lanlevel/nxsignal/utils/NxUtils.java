/*
 * Static helpers: turning a JSON object's top level into a map, splitting null values out of a
 * map, and checking the network through the main activity's connectivity service.
 */
package com.lanlevel.nxsignal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NxUtils {

    /**
     * Top-level keys only: nested objects stay JSONObject, and JSON null becomes null.
     */
    public static Map<String, Object> convertJSONObjectToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns JSONObject.NULL for a JSON null, which is mapped to Java null here so
            // that clearNulls can find it.
            Object value = json.opt(key);
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }

    /**
     * Returns a copy without the null values; their keys are added to nullKeys.
     */
    public static Map<String, Object> clearNulls(Map<String, Object> map, List<String> nullKeys) {
        // The input map is left unchanged, and nullKeys is appended to rather than cleared.
        // Example: {a=1, b=null} returns {a=1} and adds "b" to nullKeys.
        Map<String, Object> cleaned = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                nullKeys.add(entry.getKey());
            } else {
                cleaned.put(entry.getKey(), entry.getValue());
            }
        }
        return cleaned;
    }

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) NxAndroidHelper.getInstance().getMainActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}

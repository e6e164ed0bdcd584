package com.pritatix.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapUtil {
    private static final MapUtil INSTANCE = new MapUtil();

    public static MapUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The top level of a JSON object; every value keeps its JSON text, so arrays and objects can
     * be parsed again.
     */
    public Map<String, Object> getMapParams(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.optString(key));
        }
        return map;
    }
}

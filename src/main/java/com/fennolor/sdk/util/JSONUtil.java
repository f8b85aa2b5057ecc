package com.fennolor.sdk.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON to and from string maps and lists. Reading never returns null: bad JSON gives an empty
 * result. Nested objects and arrays come back as their JSON text, numbers and booleans as text,
 * and a JSON null as "".
 */
public class JSONUtil {

    private static final String TAG = "JSONUtil";

    public static Map<String, String> getStringMap(String json) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (StringUtil.isEmpty(json)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toText(object.opt(key)));
            }
        } catch (Exception e) {
            LogUtil.LogE(TAG + " getStringMap error: " + json, e);
        }
        return map;
    }

    public static List<String> getStringList(String json) {
        List<String> list = new ArrayList<String>();
        if (StringUtil.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(toText(array.opt(i)));
            }
        } catch (Exception e) {
            LogUtil.LogE(TAG + " getStringList error: " + json, e);
        }
        return list;
    }

    private static String toText(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        return value.toString();
    }

    /**
     * A JSON object of the map; a null value is written as JSON null.
     */
    public static String toJsonString(Map<String, String> map) {
        if (map == null) {
            return new JSONObject().toString();
        }
        return new JSONObject(map).toString();
    }

    /**
     * A JSON array of the strings.
     */
    public static String toJsonString(List<String> list) {
        if (list == null) {
            return new JSONArray().toString();
        }
        return new JSONArray(list).toString();
    }
}

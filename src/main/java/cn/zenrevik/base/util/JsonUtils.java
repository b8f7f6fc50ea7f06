package cn.zenrevik.base.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON text to plain Java values: objects become Maps, arrays Lists, JSON null null, and every
 * other value its text (numbers and booleans included).
 */
public class JsonUtils {

    /** The object's members as a Map, or null when the text is not a JSON object. */
    public static Map jsonToMap(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    private static Map toMap(JSONObject obj) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(obj.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object v) {
        if (v instanceof JSONObject) {
            return toMap((JSONObject) v);
        } else if (v instanceof JSONArray) {
            JSONArray arr = (JSONArray) v;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < arr.length(); i++) {
                list.add(toValue(arr.opt(i)));
            }
            return list;
        } else if (v == null || v == JSONObject.NULL) {
            return null;
        }
        return String.valueOf(v);
    }
}

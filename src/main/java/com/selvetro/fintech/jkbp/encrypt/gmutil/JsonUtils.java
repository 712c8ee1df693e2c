/*
 * Returns a copy of a Gson JsonObject whose keys are in ascending order at every nesting level,
 * including objects held inside arrays, so that its string form is stable when hashed, as
 * RequestCreateDealUtil does.
 */
package com.selvetro.fintech.jkbp.encrypt.gmutil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * JSON工具类
 */
public class JsonUtils {

    /**
     * JSONObject排序
     */
    public static JsonObject getSortJson(JsonObject json) {
        // A null input yields an empty object rather than an exception.
        if (Objects.isNull(json)) {
            return new JsonObject();
        }
        Set<String> keySet = json.keySet();
        // TreeMap orders the keys; array elements keep their order, and only JsonObject elements
        // within them are re-sorted recursively.
        SortedMap<String, Object> map = new TreeMap<>();
        for (String key : keySet) {
            Object value = json.get(key);
            if (Objects.nonNull(value) && value instanceof JsonArray) {
                JsonArray jsonArray = json.getAsJsonArray(key);
                List<Object> list = new ArrayList<>(jsonArray.size());
                for (Object object : jsonArray) {
                    if (object instanceof JsonObject) {
                        object = getSortJson((JsonObject) object);
                    }
                    list.add(object);
                }
                map.put(key, list);
            } else if (Objects.nonNull(value) && value instanceof JsonObject) {
                JsonObject sortJson = getSortJson(json.getAsJsonObject(key));
                map.put(key, sortJson);
            } else if (Objects.nonNull(value) && value instanceof Map) {
                JsonObject sortJson = getSortJson(json.getAsJsonObject(key));
                map.put(key, sortJson);
            } else {
                map.put(key, value);
            }
        }
        // The result is built by parsing the TreeMap's toString text ({key=value, ...}) back into
        // a JsonObject, not by adding members directly.
        return JsonParser.parseString(map.toString()).getAsJsonObject();
    }

}

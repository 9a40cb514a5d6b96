/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: Gson
 * helpers that return null (or the default) instead of throwing.
 */
package cn.drabevex.easyandroid.util.gson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T fromJson(JsonObject json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> ArrayList<T> fromJsonArray(String json, Class<T> type) {
        try {
            return fromJsonArray(JsonParser.parseString(json).getAsJsonArray(), type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> ArrayList<T> fromJsonArray(JsonArray array, Class<T> type) {
        if (array == null) {
            return null;
        }
        try {
            ArrayList<T> list = new ArrayList<>();
            for (JsonElement element : array) {
                list.add(GSON.fromJson(element, type));
            }
            return list;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean has(JsonObject json, String key) {
        return json != null && json.has(key) && !json.get(key).isJsonNull();
    }

    public static JsonArray getJsonArray(JsonObject json, String key) {
        return has(json, key) && json.get(key).isJsonArray() ? json.getAsJsonArray(key) : null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(JsonObject json, String key, T defaultValue) {
        if (!has(json, key)) {
            return defaultValue;
        }
        try {
            JsonElement element = json.get(key);
            if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(element.getAsInt());
            }
            if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf(element.getAsBoolean());
            }
            return (T) (element.isJsonPrimitive() ? element.getAsString() : element.toString());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}

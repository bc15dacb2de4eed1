/*
 * Null-tolerant readers over Gson trees. Each scalar getter looks up a key or array index and
 * returns a default when the entry is missing, JSON null, or of a kind for which Gson throws
 * UnsupportedOperationException. The object and array getters return null for anything but the
 * matching type. Callers must pass a non-null JsonObject or JsonArray, since every getter
 * dereferences it.
 */
package app.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public abstract class JsonUtils {

    /**
     * Returns null for malformed text and also for valid JSON that is not an object, such as an
     * array, because any exception from parsing or getAsJsonObject is caught.
     */
    public static JsonObject parseObject(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getBoolean(JsonObject jo, String key) {
        return getBoolean(jo, key, false);
    }

    /**
     * A string value still converts through Gson, for example "true" gives true, while an object
     * value throws UnsupportedOperationException and yields def.
     */
    public static boolean getBoolean(JsonObject jo, String key, boolean def) {
        JsonElement je = jo.get(key);
        if (je != null) {
            try {
                if (!je.isJsonNull())
                    return je.getAsBoolean();
            } catch (UnsupportedOperationException ignore) {
            }
        }

        return def;
    }

    public static int getInt(JsonObject jo, String key) {
        return getInt(jo, key, 0);
    }

    /**
     * A numeric string such as "12" converts to 12, and a JSON null or a missing key gives def,
     * which is 0 in the two-argument form.
     */
    public static int getInt(JsonObject jo, String key, int def) {
        JsonElement je = jo.get(key);
        if (je != null) {
            try {
                if (!je.isJsonNull())
                    return je.getAsInt();
            } catch (UnsupportedOperationException ignore) {
            }
        }

        return def;
    }

    /**
     * Returns null when the key is missing or the value is not an array, so callers must check for
     * null before iterating.
     */
    public static JsonArray getArray(JsonObject jo, String key) {
        JsonElement je = jo.get(key);
        if (je != null && je.isJsonArray())
            return (JsonArray) je;
        else
            return null;
    }

    /**
     * The range check comes first, so an index outside 0..size-1 returns null instead of letting
     * JsonArray.get throw.
     */
    public static JsonObject getObjectAt(JsonArray array, int index) {
        if (index < 0 || index >= array.size())
            return null;

        JsonObject jo = null;
        JsonElement je = array.get(index);
        if (je != null && je.isJsonObject())
            jo = (JsonObject) je;

        return jo;
    }

    public static JsonObject getObject(JsonObject jo, String key) {
        JsonObject json = null;
        JsonElement je = jo.get(key);
        if (je != null && je.isJsonObject())
            json = (JsonObject) je;

        return json;
    }

    public static long getLong(JsonObject jo, String key) {
        return getLong(jo, key, 0);
    }

    public static long getLong(JsonObject jo, String key, long def) {
        JsonElement je = jo.get(key);
        if (je != null) {
            try {
                if (!je.isJsonNull())
                    return je.getAsLong();
            } catch (UnsupportedOperationException ignore) {
            }
        }

        return def;
    }

    public static String getStringAt(JsonArray array, int index) {
        return getStringAt(array, index, "");
    }


    /**
     * Numbers come back as text, for example 5 becomes "5"; an out-of-range index or a JSON null
     * gives def.
     */
    public static String getStringAt(JsonArray array, int index, String def) {
        if (index < 0 || index >= array.size())
            return def;

        String s = def;
        JsonElement je = array.get(index);
        if (je != null) {
            try {
                if (!je.isJsonNull())
                    s = je.getAsString();
            } catch (UnsupportedOperationException ignore) {
            }
        }

        return s;
    }

    public static String getString(JsonObject jo, String key) {
        return getString(jo, key, "");
    }


    /**
     * The one-argument form defaults to the empty string, so a missing key and an empty value read
     * the same.
     */
    public static String getString(JsonObject jo, String key, String def) {
        JsonElement je = jo.get(key);
        if (je != null) {
            try {
                if (!je.isJsonNull())
                    return je.getAsString();
            } catch (UnsupportedOperationException ignore) {
            }
        }

        return def;
    }

}

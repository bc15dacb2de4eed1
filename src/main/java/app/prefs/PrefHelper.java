/*
 * Reads and writes SharedPreferences through a content provider so that all processes share one
 * store. Every call builds a URI from path segments with uri(). Reads go through
 * ContentResolver.getType, which carries the value back as text that the typed getters parse.
 * Writes go through insert, with the value held in one ContentValues entry. The remove and init
 * methods delete one key or a whole store, and the set* methods only forward to put*.
 */
package app.prefs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * Client of SPContentProvider, so that every process (the UI and the VPN service) reads and writes
 * the same SharedPreferences. URIs are /<type>/<prefs>/<key>[/<default>], /contain/<prefs>/<key>
 * and /clean/<prefs>.
 */
public final class PrefHelper
{
    /**
     * Base of every URI built here; it must match the provider's authority, or each call finds no
     * provider.
     */
    private static final String Authority = "content://com.garralia.android.aijiasuclient.sphelper";

    private PrefHelper() {}

    /**
     * Each segment is appended in order, so getInt(ctx, "settings", "port", 5) asks for
     * <authority>/int/settings/port/5.
     */
    private static Uri uri(String... segments)
    {
        Uri.Builder builder = Uri.parse(Authority).buildUpon();
        for (String segment : segments)
            builder.appendPath(segment);
        return builder.build();
    }

    /**
     * getType is used as a read channel: the reply is the stored value as text. The default
     * travels along as its String.valueOf form.
     */
    private static String get(Context context, String type, String prefs, String key, Object defValue)
    {
        return context.getContentResolver().getType(uri(type, prefs, key, String.valueOf(defValue)));
    }

    /**
     * The value always sits under the one key "Content_Values_Key", and the URI's type segment
     * names its type. Anything that is not an Integer, Long or Boolean is cast to String, so only
     * those four types may be passed.
     */
    private static void put(Context context, String type, String prefs, String key, Object value)
    {
        ContentValues values = new ContentValues();
        if (value instanceof Integer) values.put("Content_Values_Key", (Integer) value);
        else if (value instanceof Long) values.put("Content_Values_Key", (Long) value);
        else if (value instanceof Boolean) values.put("Content_Values_Key", (Boolean) value);
        else values.put("Content_Values_Key", (String) value);
        context.getContentResolver().insert(uri(type, prefs, key), values);
    }

    /** Empties the whole store of that name, so that no key of an earlier run survives. */
    public static void init(Context context, String prefs)
    {
        context.getContentResolver().delete(uri("clean", prefs), null, null);
    }

    public static boolean contains(Context context, String prefs, String key)
    {
        // parseBoolean gives true only for "true", ignoring case, so a null or any other reply
        // counts as absent.
        return Boolean.parseBoolean(context.getContentResolver().getType(uri("contain", prefs, key)));
    }

    public static void remove(Context context, String prefs, String key)
    {
        context.getContentResolver().delete(uri("remove", prefs, key), null, null);
    }

    public static String getString(Context context, String prefs, String key, String defValue)
    {
        // The default travels as a path segment, so null and "" both come back as "".
        String value = get(context, "string", prefs, key, defValue == null ? "" : defValue);
        // Trace: with defValue null, "" is sent and an empty reply gives back null. With defValue
        // "x", an empty reply is kept as "", because that is a stored empty string.
        return (value == null || (value.isEmpty() && defValue == null)) ? defValue : value;
    }

    public static int getInt(Context context, String prefs, String key, int defValue)
    {
        // A reply that is null or not a number makes parseInt throw NumberFormatException. The
        // same holds for parseLong below.
        return Integer.parseInt(get(context, "int", prefs, key, defValue));
    }

    public static long getLong(Context context, String prefs, String key, long defValue)
    {
        return Long.parseLong(get(context, "long", prefs, key, defValue));
    }

    public static boolean getBoolean(Context context, String prefs, String key, boolean defValue)
    {
        return Boolean.parseBoolean(get(context, "boolean", prefs, key, defValue));
    }

    public static void putString(Context context, String prefs, String key, String value)
    {
        // Storing null deletes the key, so a later getString returns the caller's default.
        if (value == null) remove(context, prefs, key);
        else put(context, "string", prefs, key, value);
    }

    public static void putInt(Context context, String prefs, String key, int value) { put(context, "int", prefs, key, value); }

    public static void putLong(Context context, String prefs, String key, long value) { put(context, "long", prefs, key, value); }

    public static void putBoolean(Context context, String prefs, String key, boolean value) { put(context, "boolean", prefs, key, value); }

    /**
     * The set* methods are plain aliases of the matching put* methods.
     */
    public static void setString(Context context, String prefs, String key, String value) { putString(context, prefs, key, value); }

    public static void setInt(Context context, String prefs, String key, int value) { putInt(context, prefs, key, value); }

    public static void setLong(Context context, String prefs, String key, long value) { putLong(context, prefs, key, value); }

    public static void setBoolean(Context context, String prefs, String key, boolean value) { putBoolean(context, prefs, key, value); }
}

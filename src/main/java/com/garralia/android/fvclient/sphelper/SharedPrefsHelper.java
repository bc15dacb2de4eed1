/*
 * Static helpers over named SharedPreferences files, each opened in MODE_PRIVATE through the
 * application context and used by the content provider. Reads take a default that is returned when
 * the key is absent. getValueAsString picks the typed getter from a type name and turns the result
 * into a string, while putValue picks the typed setter. Every write ends with commit, so it is
 * written before the method returns.
 */
package com.garralia.android.fvclient.sphelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public abstract class SharedPrefsHelper {
    /**
     * Checks if shared preferences contains the key: key
     * @param context application context
     * @param prefsName shared preferences' name
     * @param key key name
     * @return whether shared pres contain the key: key
     */
    public static boolean containsKey(Context context, String prefsName, String key) {
        SharedPreferences sharedPres = getPrefs(context, prefsName);
        return sharedPres != null && sharedPres.contains(key);
    }

    /**
     * The type name is matched ignoring case, and the default arrives as text. For int and long an
     * empty default means no default: an absent key yields null and a present key yields its
     * stored value, so 42 gives "42". A non-numeric default makes parseInt or parseLong throw
     * NumberFormatException. For boolean, any default other than "true" in any case parses as
     * false. An unknown type name returns null.
     */
    public static String getValueAsString(Context context, String valueType, String prefsName, String key, String value) {
        if (valueType.equalsIgnoreCase("string")) {
            return getString(context, prefsName, key, value);
        } else if (valueType.equalsIgnoreCase("int")) {
            if (TextUtils.isEmpty(value)) {
                return containsKey(context, prefsName, key) ? "" + getInt(context, prefsName, key, 0) : null;
            }
            return "" + getInt(context, prefsName, key, Integer.parseInt(value));
        } else if (valueType.equalsIgnoreCase("long")) {
            if (TextUtils.isEmpty(value)) {
                return containsKey(context, prefsName, key) ? "" + getLong(context, prefsName, key, 0L) : null;
            }
            return "" + getLong(context, prefsName, key, Long.parseLong(value));
        } else if (valueType.equalsIgnoreCase("boolean")) {
            return "" + getBoolean(context, prefsName, key, Boolean.parseBoolean(value));
        }
        return null;
    }

    public static String getString (Context context, String prefsName, String key, String value) {
        SharedPreferences sharedPres = getPrefs(context, prefsName);
        // When the key is absent the caller's default is returned unchanged, including null for
        // strings.
        return sharedPres != null ? sharedPres.getString(key, value) : value;
    }

    public static boolean getBoolean (Context context, String prefsName, String key, boolean value) {
        SharedPreferences sharedPres = getPrefs(context, prefsName);
        return sharedPres != null ? sharedPres.getBoolean(key, value) : value;
    }
    public static int getInt (Context context, String prefsName, String key, int value) {
        SharedPreferences sharedPres = getPrefs(context, prefsName);
        return sharedPres != null ? sharedPres.getInt(key, value) : value;
    }
    public static long getLong (Context context, String prefsName, String key, long value) {
        SharedPreferences sharedPres = getPrefs(context, prefsName);
        return sharedPres != null ? sharedPres.getLong(key, value) : value;
    }
    /**
     * The file is looked up by name on the application context, so the same name reaches the same
     * file whichever context the caller passes.
     */
    private static SharedPreferences getPrefs(Context context, String prefsName) {
        return context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
    /**
     * Synchronized on the class, so concurrent calls through this method do not interleave their
     * edits. The value is stored only when its runtime class matches the type name; for example
     * "int" with a Long stores nothing, yet the empty edit is still committed.
     */
    static synchronized void putValue(Context context, String valueType, String prefsName, String key, Object value) {
        SharedPreferences sharedPres = getPrefs(context, prefsName);
        if (sharedPres == null) {
            return;
        }
        SharedPreferences.Editor prefsEdit = sharedPres.edit();
        if (valueType.equalsIgnoreCase("string")) {
            if (value instanceof String) {
                prefsEdit.putString(key, (String) value);
            }
        } else if (valueType.equalsIgnoreCase("int")) {
            if (value instanceof Integer) {
                prefsEdit.putInt(key, (Integer) value);
            }
        } else if (valueType.equalsIgnoreCase("long")) {
            if (value instanceof Long) {
                prefsEdit.putLong(key, (Long) value);
            }
        } else if (valueType.equalsIgnoreCase("boolean")) {
            if (value instanceof Boolean) {
                prefsEdit.putBoolean(key, (Boolean) value);
            }
        }
        prefsEdit.commit();
    }

    /**
     * Clears the shared preferences
     * @param context application context
     * @param prefsName shared preferences' name
     */
    public static void clearPrefs(Context context, String prefsName) {
        SharedPreferences prefs = getPrefs(context, prefsName);
        // Removes every key in the file in one edit.
        prefs.edit().clear().commit();
    }

    /**
     * Removes specific field from shared preferences
     * @param context application context
     * @param prefsName shared preferences' name
     * @param key the specific key to remove
     */
    public static void removeKey(Context context, String prefsName, String key) {
        // Removing an absent key leaves the file unchanged; the provider checks containsKey before
        // calling this.
        SharedPreferences sharedPres = getPrefs(context, prefsName);
        if (sharedPres == null) {
            return;
        }
        SharedPreferences.Editor prefsEdit = sharedPres.edit();
        prefsEdit.remove(key);
        prefsEdit.commit();
    }
}

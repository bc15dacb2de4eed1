/*
 * Exposes SharedPrefsHelper reads and writes through a ContentProvider. The URI path segments
 * carry the operation, the preferences file name and the key. getType doubles as the read channel,
 * returning a stored value or a containment flag as a string. insert and update write the value
 * held in ContentValues under "Content_Values_Key". delete either clears a whole file or removes
 * one key, and query returns no cursor.
 */
package com.garralia.android.fvclient.sphelper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class SPContentProvider extends ContentProvider {

    /**
     * Splitting "/clean/settings" on "/" gives ["", "clean", "settings"], so index 0 is the empty
     * segment before the leading slash and the operation sits at index 1. Any operation other than
     * "clean" is handled as a key removal, and the returned count is 0 in every case.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // URI path format: /clean/[prefs_name]
        //                  /[operation]/[prefs_name]/[pref_key]
        String[] paths = uri.getPath().split("/");
        String operationType = paths[1];
        String prefName = paths[2];
        if (operationType.equals("clean")) {
            SharedPrefsHelper.clearPrefs(getContext(), prefName);
        } else { // Assume it is remove
            String keyName = paths[3];
            if (SharedPrefsHelper.containsKey(getContext(), prefName, keyName)) {
                SharedPrefsHelper.removeKey(getContext(), prefName, keyName);
            }
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // For "/contain/p/k" this returns "true" or "false". Otherwise segment 1 is the value
        // type, so "/int/p/count/5" reads int key count from file p with default "5"; without a
        // fifth segment the default is the empty string.
        String[] paths = uri.getPath().split("/");
        String operationType = paths[1];
        String prefName = paths[2];
        String keyName = paths[3];
        String defValue = "";
        if (operationType.equals("contain")) {
            boolean result = SharedPrefsHelper.containsKey(getContext(), prefName, keyName);
            return "" + result;
        }
        // Assume it is get value
        String valueType = operationType;
        if (paths.length > 4) {
            defValue = paths[4];
        }
        return SharedPrefsHelper.getValueAsString(getContext(), valueType, prefName, keyName, defValue);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values == null) {
            return null;
        }
        // URI path format: /[value_type]/[prefs_name]/[pref_key]
        String[] paths = uri.getPath().split("/");
        String valueType = paths[1];
        String prefName = paths[2];
        String keyName = paths[3];

        // A value whose Java type does not match the type segment is not stored; see putValue.
        Object value = values.get("Content_Values_Key");
        SharedPrefsHelper.putValue(getContext(), valueType, prefName, keyName, value);
        return uri;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update has the same effect as insert, and the selection arguments are ignored.
        insert(uri, values);
        return 0;
    }
}

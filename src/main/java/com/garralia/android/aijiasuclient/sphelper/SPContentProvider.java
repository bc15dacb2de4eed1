/*
 * Exposes SPHelper preference operations through ContentProvider calls, reading the operation,
 * category and key from the first three segments of the URI path. getType returns a stored value,
 * or "true"/"false" when the operation is "contain". insert and update save the ContentValues
 * entry "Content_Values_Key". delete removes one key, or a whole category when the operation is
 * "clean".
 */
package com.garralia.android.aijiasuclient.sphelper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class SPContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // A path such as "/a/b/c" splits into ["", "a", "b", "c"], so the segments start at index
        // 1; a path with fewer than three segments throws ArrayIndexOutOfBoundsException.
        String[] paths = uri.getPath().split("/");
        String act = paths[1];
        String category = paths[2];
        String key = paths[3];
        if(act.equals("contain")) {
            return ""+SPHelper.contains(getContext(), category, key);
        } else {
            return SPHelper.get(getContext(), act, category, key);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if(values == null) {
            return null;
        }
        String[] paths = uri.getPath().split("/");
        String act = paths[1];
        String category = paths[2];
        String key = paths[3];
        Object value = values.get("Content_Values_Key");
        SPHelper.save(getContext(), act, category, key, value);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] paths = uri.getPath().split("/");
        String act = paths[1];
        String category = paths[2];
        if(act.equals("clean")) {
            SPHelper.clean(getContext(), category);
        } else {
            // The key is read only here, so a "clean" URI needs just two segments.
            String key = paths[3];
            if(SPHelper.contains(getContext(), category, key)) {
                SPHelper.remove(getContext(), category, key);
            }
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Delegates to insert, so a null values argument does nothing here either.
        insert(uri, values);
        return 0;
    }
}

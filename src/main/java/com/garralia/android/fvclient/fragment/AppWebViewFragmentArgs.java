/*
 * Holds the web view fragment's navigation arguments, read from a Bundle into a map. url is
 * required and must be non-null. title is a string resource id that defaults to the anti-fraud
 * text, and name defaults to "AntiFraud". Equality, hashing and toString all go through the three
 * getters.
 */
package com.garralia.android.fvclient.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.garralia.android.fvclient.R;

import java.util.HashMap;

public class AppWebViewFragmentArgs implements NavArgs {
    /**
     * Keyed by "url", "title" and "name"; fromBundle always fills all three before returning.
     */
    final HashMap arguments = new HashMap();

    AppWebViewFragmentArgs() {
    }

    @NonNull
    public static AppWebViewFragmentArgs fromBundle(@NonNull Bundle bundle) {
        AppWebViewFragmentArgs __result = new AppWebViewFragmentArgs();
        // Lets the bundle unparcel its contents with the app's class loader before any value is
        // read.
        bundle.setClassLoader(AppWebViewFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("url")) {
            String url;
            url = bundle.getString("url");
            // A present key with a null value is rejected just like a missing one.
            if (url == null) {
                throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("url", url);
        } else {
            throw new IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("title")) {
            int title;
            // Bundle.getInt returns 0 when the stored value is not an int.
            title = bundle.getInt("title");
            __result.arguments.put("title", title);
        } else {
            __result.arguments.put("title", R.string.text_anti_fraud);
        }
        if (bundle.containsKey("name")) {
            String name;
            name = bundle.getString("name");
            if (name == null) {
                throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("name", name);
        } else {
            __result.arguments.put("name", "AntiFraud");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getName() {
        return (String) arguments.get("name");
    }

    @SuppressWarnings("unchecked")
    public int getTitle() {
        return (int) arguments.get("title");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getUrl() {
        return (String) arguments.get("url");
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        AppWebViewFragmentArgs that = (AppWebViewFragmentArgs) object;
        // Compares key presence first, then the value, for each argument in turn.
        if (arguments.containsKey("url") != that.arguments.containsKey("url")) {
            return false;
        }
        if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
            return false;
        }
        if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
            return false;
        }
        if (getTitle() != that.getTitle()) {
            return false;
        }
        if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
            return false;
        }
        if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Standard 31-multiplier combination; title adds its resource id directly, and a null
        // string contributes 0.
        result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
        result = 31 * result + getTitle();
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AppWebViewFragmentArgs{"
                + "url=" + getUrl()
                + ", title=" + getTitle()
                + ", name=" + getName()
                + "}";
    }
}

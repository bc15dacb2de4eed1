/*
 * Reads this screen's navigation arguments from a Bundle: a single boolean showTutorial that
 * defaults to false when the key is missing, with equality, hash and text form based on that
 * value.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ServersLevelOneFragmentArgs implements NavArgs {
    @NonNull
    public static ServersLevelOneFragmentArgs fromBundle(@NonNull Bundle bundle) {
        ServersLevelOneFragmentArgs returnValue = new ServersLevelOneFragmentArgs();
        bundle.setClassLoader(ServersLevelOneFragmentArgs.class.getClassLoader());
        // Both branches store the key, so values always holds showTutorial and getShowTutorial can
        // unbox it.
        if (bundle.containsKey("showTutorial")) {
            boolean showTutorial;
            showTutorial = bundle.getBoolean("showTutorial");
            returnValue.values.put("showTutorial", showTutorial);
        } else {
            returnValue.values.put("showTutorial", false);
        }
        return returnValue;
    }
    private final HashMap values = new HashMap();
    /**
     * Private, so instances come only from fromBundle.
     */
    private ServersLevelOneFragmentArgs() {

    }

    public boolean getShowTutorial() {
        return (boolean) values.get("showTutorial");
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
        ServersLevelOneFragmentArgs that = (ServersLevelOneFragmentArgs) object;
        // Key presence always matches for instances from fromBundle, so in practice only the value
        // decides equality.
        if (values.containsKey("showTutorial") != that.values.containsKey("showTutorial")) {
            return false;
        }
        if (getShowTutorial() != that.getShowTutorial()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // The hash is 31 + 1 when showTutorial is true and 31 + 0 when false, that is 32 or 31.
        result = 31 * result + (getShowTutorial() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ServersLevelOneFragmentArgs{"
            + "showTutorial=" + getShowTutorial()
            + "}";
    }
}

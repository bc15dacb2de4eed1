/*
 * Reads the required category "cat" of a one-category server list from a Bundle into a map.
 * fromBundle throws for a missing key, a null value, or a type that cannot travel in a Bundle.
 * Because the constructor is private, every instance comes from fromBundle and holds a non-null
 * category, which getCat, equals, hashCode and toString rely on.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.garralia.android.fvclient.model.FVModelCategory;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Typed view of the navigation arguments of a screen that lists one category: the required "cat".
 */
public class ServersFragmentArgs implements NavArgs {
    private final HashMap values = new HashMap();

    private ServersFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static ServersFragmentArgs fromBundle(@NonNull Bundle bundle) {
        ServersFragmentArgs __result = new ServersFragmentArgs();
        // Parcelled values are then rebuilt with this class's loader, which can see
        // FVModelCategory.
        bundle.setClassLoader(ServersFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("cat")) {
            FVModelCategory cat;
            // This only checks that the type can be stored in a Bundle; the value itself is read
            // on the next line.
            if (Parcelable.class.isAssignableFrom(FVModelCategory.class) || Serializable.class.isAssignableFrom(FVModelCategory.class)) {
                // A value of another type under "cat" makes this cast throw ClassCastException.
                cat = (FVModelCategory) bundle.get("cat");
            } else {
                throw new UnsupportedOperationException(FVModelCategory.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            if (cat == null) {
                // A key that is present but null is refused as firmly as a missing one.
                throw new IllegalArgumentException("Argument \"cat\" is marked as non-null but was passed a null value.");
            }
            __result.values.put("cat", cat);
        } else {
            // There is no default value for "cat", so its absence is an error.
            throw new IllegalArgumentException("Required argument \"cat\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @NonNull
    public FVModelCategory getCat() {
        return (FVModelCategory) values.get("cat");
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
        ServersFragmentArgs that = (ServersFragmentArgs) object;
        if (values.containsKey("cat") != that.values.containsKey("cat")) {
            return false;
        }
        // Categories are compared with FVModelCategory.equals, so equality depends on how that
        // class defines it.
        if (getCat() != null ? !getCat().equals(that.getCat()) : that.getCat() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Only the category feeds the hash, which keeps it consistent with equals.
        result = 31 * result + (getCat() != null ? getCat().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ServersFragmentArgs{"
            + "cat=" + getCat()
            + "}";
    }
}

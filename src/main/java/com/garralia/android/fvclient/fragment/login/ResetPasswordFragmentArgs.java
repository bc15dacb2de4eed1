/*
 * Reads the reset-password screen's one navigation argument, the account name, from a Bundle and
 * keeps it in a map keyed by argument name. fromBundle is the entry point. It rejects a bundle
 * that lacks "accountName" or holds null there, so an instance it returns answers getAccountName
 * with a non-null string. equals, hashCode and toString all work from that one value.
 */
package com.garralia.android.fvclient.fragment.login;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Navigation arguments for the reset-password page. accountName is required.
 */
public class ResetPasswordFragmentArgs implements NavArgs {
    final HashMap arguments = new HashMap();

    ResetPasswordFragmentArgs() {
    }

    @NonNull
    public static ResetPasswordFragmentArgs fromBundle(@NonNull Bundle bundle) {
        ResetPasswordFragmentArgs __result = new ResetPasswordFragmentArgs();
        // Parcelled values in the bundle are then rebuilt with this class's loader.
        bundle.setClassLoader(ResetPasswordFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("accountName")) {
            String accountName;
            accountName = bundle.getString("accountName");
            if (accountName == null) {
                throw new IllegalArgumentException("Argument \"accountName\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("accountName", accountName);
        } else {
            // A missing key fails at once rather than falling back to a default.
            throw new IllegalArgumentException("Required argument \"accountName\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAccountName() {
        return (String) arguments.get("accountName");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ResetPasswordFragmentArgs that = (ResetPasswordFragmentArgs) object;
        // Both objects must have the key, or both lack it, before their values are compared.
        if (arguments.containsKey("accountName") != that.arguments.containsKey("accountName")) {
            return false;
        }
        return getAccountName() != null ? getAccountName().equals(that.getAccountName()) : that.getAccountName() == null;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // With a null name the result is 31; otherwise it is 31 plus the name's hash.
        result = 31 * result + (getAccountName() != null ? getAccountName().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ResetPasswordFragmentArgs{"
                + "accountName=" + getAccountName()
                + "}";
    }
}

/*
 * Describes the navigation action from login to reset-password, carrying a required account name.
 * toResetPasswordFragment builds it, getActionId supplies the navigation action id, and
 * getArguments writes the name into a fresh Bundle for the destination. Equality and hashing cover
 * both the name and the action id.
 */
package com.garralia.android.fvclient.fragment.login;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.garralia.android.fvclient.R;

import java.util.HashMap;

public abstract class LoginFragmentDirections {
    @NonNull
    public static ActionLoginFragmentToResetPasswordFragment toResetPasswordFragment(@NonNull String accountName) {
        return new ActionLoginFragmentToResetPasswordFragment(accountName);
    }

    public static class ActionLoginFragmentToResetPasswordFragment implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionLoginFragmentToResetPasswordFragment(@NonNull String accountName) {
            // The @NonNull annotation is not checked at runtime, so a null name is rejected here
            // explicitly.
            if (accountName == null) {
                throw new IllegalArgumentException("Argument \"accountName\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("accountName", accountName);
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getAccountName() {
            return (String) arguments.get("accountName");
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
            ActionLoginFragmentToResetPasswordFragment that = (ActionLoginFragmentToResetPasswordFragment) object;
            if (arguments.containsKey("accountName") != that.arguments.containsKey("accountName")) {
                return false;
            }
            if (getAccountName() != null ? !getAccountName().equals(that.getAccountName()) : that.getAccountName() != null) {
                return false;
            }
            // getActionId returns a constant, so for two instances of this class this check never
            // differs.
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getAccountName() != null ? getAccountName().hashCode() : 0);
            // Combines the name's hash with the action id using the 31 multiplier; a null name
            // contributes 0.
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public int getActionId() {
            return R.id.action_loginFragment_to_resetPasswordFragment;
        }

        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            // A new Bundle is built on every call, under the same key the constructor used, so
            // changing it does not affect this object.
            Bundle result = new Bundle();
            if (arguments.containsKey("accountName")) {
                String accountName = (String) arguments.get("accountName");
                result.putString("accountName", accountName);
            }
            return result;
        }

        @Override
        public String toString() {
            return "ActionLoginFragmentToResetPasswordFragment(actionId=" + getActionId() + "){"
                    + "accountName=" + getAccountName()
                    + "}";
        }
    }
}

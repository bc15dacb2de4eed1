/*
 * Builds the navigation request from the account security screen to the modify-account web view,
 * carrying one "mode" argument. The constructor stores the mode in the arguments map. getArguments
 * copies it into a Bundle. equals and hashCode depend only on that mode and the fixed action id,
 * so two requests with equal modes count as the same navigation.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.garralia.android.aijiasuclient.R;

import java.io.Serializable;
import java.util.HashMap;

public final class ActionAccountSecurityToModifyAccountWebView implements NavDirections {
    /**
     * Holds only the "mode" key, which the constructor always puts, even when the value is null.
     */
    public final HashMap arguments;

    public ActionAccountSecurityToModifyAccountWebView(ModifyAccountWebViewFragment.Mode mode) {
        this.arguments = new HashMap();
        this.arguments.put("mode", mode);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ActionAccountSecurityToModifyAccountWebView.class != obj.getClass()) {
            return false;
        }
        ActionAccountSecurityToModifyAccountWebView other = (ActionAccountSecurityToModifyAccountWebView) obj;
        // Key presence has to match before the values are compared, so a missing key and a stored
        // null value do not count as equal.
        if (this.arguments.containsKey("mode") != other.arguments.containsKey("mode")) {
            return false;
        }
        if (getMode() != null) {
            if (!getMode().equals(other.getMode())) {
                return false;
            }
            return true;
        } else if (other.getMode() == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The result is (mode hash + 31) * 31 + action id. For a null mode this is 31 * 31 + id =
        // 961 + id, so equal modes always give equal hashes.
        return ((((getMode() != null ? getMode().hashCode() : 0) + 31) * 31) + R.id.action_accountSecurityFragment_to_modifyAccountWebViewFragment);
    }

    @Override
    public int getActionId() {
        return R.id.action_accountSecurityFragment_to_modifyAccountWebViewFragment;
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        if (this.arguments.containsKey("mode")) {
            ModifyAccountWebViewFragment.Mode mode = (ModifyAccountWebViewFragment.Mode) this.arguments.get("mode");
            // The Parcelable test runs first. A null mode also goes to putParcelable, because
            // casting null succeeds for any type.
            if (Parcelable.class.isAssignableFrom(ModifyAccountWebViewFragment.Mode.class) || mode == null) {
                bundle.putParcelable("mode", Parcelable.class.cast(mode));
            } else if (Serializable.class.isAssignableFrom(ModifyAccountWebViewFragment.Mode.class)) {
                // A type that implements only Serializable, which includes any enum, is stored
                // here.
                bundle.putSerializable("mode", Serializable.class.cast(mode));
            } else {
                // This is reached only for a non-null mode whose type is neither Parcelable nor
                // Serializable.
                throw new UnsupportedOperationException(ModifyAccountWebViewFragment.Mode.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        return bundle;
    }

    public ModifyAccountWebViewFragment.Mode getMode() {
        return (ModifyAccountWebViewFragment.Mode) this.arguments.get("mode");
    }

    @Override
    public String toString() {
        return "ActionAccountSecurityFragmentToModifyAccountWebViewFragment(actionId=" + getActionId() + "){mode=" + getMode() + "}";
    }
}

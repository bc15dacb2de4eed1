/*
 * Builds the one action from the level-two screen to a category's server list. toServersFragment
 * hands the category to the action's private constructor, which refuses null and stores it under
 * "cat". getArguments copies the category into a new Bundle each call, choosing Parcelable over
 * Serializable and throwing for a type that is neither. equals and hashCode combine the category
 * with the fixed action id.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.model.FVModelCategory;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Builds the navigation action from the level-two screen to the servers of one category.
 */
public abstract class ServersLevelTwoFragmentDirections {
    private ServersLevelTwoFragmentDirections() {
    }

    @NonNull
    public static ActionServersLevelTwoFragmentToServersFragment toServersFragment(@NonNull FVModelCategory cat) {
        // A null category throws IllegalArgumentException inside the constructor.
        return new ActionServersLevelTwoFragmentToServersFragment(cat);
    }

    /**
     * Opens the server list of the required category "cat".
     */
    public static class ActionServersLevelTwoFragmentToServersFragment implements NavDirections {
        private final HashMap args = new HashMap();

        private ActionServersLevelTwoFragmentToServersFragment(@NonNull FVModelCategory cat) {
            if (cat == null) {
                throw new IllegalArgumentException("Argument \"cat\" is marked as non-null but was passed a null value.");
            }
            // Every instance therefore holds a non-null category under "cat".
            args.put("cat", cat);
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
            ActionServersLevelTwoFragmentToServersFragment that = (ActionServersLevelTwoFragmentToServersFragment) object;
            // Never true between two instances, since each always holds "cat".
            if (args.containsKey("cat") != that.args.containsKey("cat")) {
                return false;
            }
            if (getCat() != null ? !getCat().equals(that.getCat()) : that.getCat() != null) {
                return false;
            }
            // The action id is a constant of this class, so in practice equality rests on the
            // category.
            return getActionId() == that.getActionId();
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getCat() != null ? getCat().hashCode() : 0);
            // Example: with a category hash of h the result is 31 * (31 + h) + the action id.
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionServersLevelTwoFragmentToServersFragment(actionId=" + getActionId() + "){"
                + "cat=" + getCat()
                + "}";
        }

        @NonNull
        public FVModelCategory getCat() {
            return (FVModelCategory) args.get("cat");
        }

        @Override
        public int getActionId() {
            // This id must match an action defined in the navigation graph, or navigating with it
            // fails.
            return R.id.action_serversLevelTwoFragment_to_serversFragment;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            // A fresh bundle is built on each call, so changes made to it do not reach the stored
            // category.
            Bundle __result = new Bundle();
            if (args.containsKey("cat")) {
                FVModelCategory cat = (FVModelCategory) args.get("cat");
                // Parcelable is chosen whenever the class implements it; the null test never
                // passes here, since the category is never null.
                if (Parcelable.class.isAssignableFrom(FVModelCategory.class) || cat == null) {
                    __result.putParcelable("cat", (Parcelable) Parcelable.class.cast(cat));
                } else if (Serializable.class.isAssignableFrom(FVModelCategory.class)) {
                    // Serializable is the fallback for a class that is not Parcelable.
                    __result.putSerializable("cat", (Serializable) Serializable.class.cast(cat));
                } else {
                    // A class that is neither fails only when the arguments are requested.
                    throw new UnsupportedOperationException(FVModelCategory.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }
    }
}

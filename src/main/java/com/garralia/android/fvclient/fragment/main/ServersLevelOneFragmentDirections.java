/*
 * Navigation actions leaving the level-one servers screen: two factories each build one
 * NavDirections type holding a required FVModelCategory under "cat" and returning a fixed action
 * id. The navigation controller reads that id and the argument Bundle built by getArguments, and
 * ServersLevelOneFragment.openCategory chooses which action to use.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.model.FVModelCategory;

import java.io.Serializable;
import java.util.HashMap;

public abstract class ServersLevelOneFragmentDirections {
    @NonNull
    public static ActionServersLevelOneFragmentToServersLevelTwoFragment toServersLevelTwoFragment(@NonNull FVModelCategory cat) {
        return new ActionServersLevelOneFragmentToServersLevelTwoFragment(cat);
    }

    /**
     * Leads straight to the server list; a null category also throws.
     */
    @NonNull
    public static ActionServersLevelOneFragmentToServersFragment toServersFragment(
        @NonNull FVModelCategory cat
    ) {
        return new ActionServersLevelOneFragmentToServersFragment(cat);
    }

    public static class ActionServersLevelOneFragmentToServersLevelTwoFragment
        implements NavDirections {
        private final HashMap args = new HashMap();

        private ActionServersLevelOneFragmentToServersLevelTwoFragment(@NonNull FVModelCategory cat) {
            // The @NonNull annotation is not enforced at runtime, so null is checked here.
            if (cat == null) {
                throw new IllegalArgumentException("Argument \"cat\" is marked as non-null but was passed a null value.");
            }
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
            // Two actions are equal when they are the same class, hold categories equal by equals
            // and share the action id.
            ActionServersLevelOneFragmentToServersLevelTwoFragment that = (ActionServersLevelOneFragmentToServersLevelTwoFragment) object;
            if (args.containsKey("cat") != that.args.containsKey("cat")) {
                return false;
            }
            if (getCat() != null ? !getCat().equals(that.getCat()) : that.getCat() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the category hash and the action id as 31 * (31 + catHash) + actionId,
            // matching what equals compares.
            int result = 1;
            result = 31 * result + (getCat() != null ? getCat().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionServersLevelOneFragmentToServersLevelTwoFragment(actionId=" + getActionId() + "){"
                + "cat=" + getCat()
                + "}";
        }

        @NonNull
        public FVModelCategory getCat() {
            return (FVModelCategory) args.get("cat");
        }

        @Override
        public int getActionId() {
            return AppResources.id.action_serversLevelOneFragment_to_serversLevelTwoFragment;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            // A new argument Bundle is built on each call.
            Bundle __result = new Bundle();
            if (args.containsKey("cat")) {
                FVModelCategory cat;
                cat = (FVModelCategory) args.get("cat");
                // The choice is made from the FVModelCategory class, not the instance: Parcelable
                // is preferred, then Serializable, and a class implementing neither throws
                // UnsupportedOperationException. A null category takes the Parcelable branch and
                // is stored as null.
                if (Parcelable.class.isAssignableFrom(FVModelCategory.class) || cat == null) {
                    __result.putParcelable("cat", (Parcelable) Parcelable.class.cast(cat));
                } else if (Serializable.class.isAssignableFrom(FVModelCategory.class)) {
                    __result.putSerializable("cat", (Serializable) Serializable.class.cast(cat));
                } else {
                    throw new UnsupportedOperationException(FVModelCategory.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }
    }

    /**
     * Same shape as the level-two action but with its own action id; because equals compares
     * classes, the two action types never compare equal even for the same category.
     */
    public static class ActionServersLevelOneFragmentToServersFragment implements NavDirections {
        private final HashMap args = new HashMap();

        private ActionServersLevelOneFragmentToServersFragment(@NonNull FVModelCategory cat) {
            if (cat == null) {
                throw new IllegalArgumentException("Argument \"cat\" is marked as non-null but was passed a null value.");
            }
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
            ActionServersLevelOneFragmentToServersFragment that = (ActionServersLevelOneFragmentToServersFragment) object;
            if (args.containsKey("cat") != that.args.containsKey("cat")) {
                return false;
            }
            if (getCat() != null ? !getCat().equals(that.getCat()) : that.getCat() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getCat() != null ? getCat().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionServersLevelOneFragmentToServersFragment(actionId=" + getActionId() + "){"
                + "cat=" + getCat()
                + "}";
        }

        @NonNull
        public FVModelCategory getCat() {
            return (FVModelCategory) args.get("cat");
        }

        @Override
        public int getActionId() {
            return AppResources.id.action_serversLevelOneFragment_to_serversFragment;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (args.containsKey("cat")) {
                FVModelCategory cat;
                cat = (FVModelCategory) args.get("cat");
                if (Parcelable.class.isAssignableFrom(FVModelCategory.class) || cat == null) {
                    __result.putParcelable("cat", (Parcelable) Parcelable.class.cast(cat));
                } else if (Serializable.class.isAssignableFrom(FVModelCategory.class)) {
                    __result.putSerializable("cat", (Serializable) Serializable.class.cast(cat));
                } else {
                    throw new UnsupportedOperationException(FVModelCategory.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }
    }
}

/*
 * Builds the action from a category's server list to search, carrying an optional scope category.
 * The factory passes the category, which may be null, to the action's private constructor, which
 * stores it under "scopeCategory" in every case. getArguments then copies that entry into a
 * Bundle. A null scope is still written as a key with a null value, not left out. Equality, hash
 * and text all come from the scope and the fixed action id.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.model.FVModelCategory;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Builds the navigation action from the servers of a category to a search limited to that category.
 */
public abstract class ServerNodesFragmentDirections {
    private ServerNodesFragmentDirections() {
    }

    @NonNull
    public static ActionServerNodesFragmentToSearchServersFragment toSearchServersFragment(@Nullable FVModelCategory scopeCategory) {
        return new ActionServerNodesFragmentToSearchServersFragment(scopeCategory);
    }

    /**
     * Opens search over the servers of "scopeCategory"; null searches all servers.
     */
    public static class ActionServerNodesFragmentToSearchServersFragment implements NavDirections {
        private final HashMap args = new HashMap();

        private ActionServerNodesFragmentToSearchServersFragment(@Nullable FVModelCategory scopeCategory) {
            // The key is put even for null, so getArguments always writes "scopeCategory".
            args.put("scopeCategory", scopeCategory);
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
            ActionServerNodesFragmentToSearchServersFragment that = (ActionServerNodesFragmentToSearchServersFragment) object;
            // This check never differs between two instances, since the constructor always puts
            // the key.
            if (args.containsKey("scopeCategory") != that.args.containsKey("scopeCategory")) {
                return false;
            }
            // Two null scopes compare equal; a null and a non-null scope do not.
            if (getScopeCategory() != null ? !getScopeCategory().equals(that.getScopeCategory()) : that.getScopeCategory() != null) {
                return false;
            }
            return getActionId() == that.getActionId();
        }

        @Override
        public int hashCode() {
            int result = 1;
            // A null scope adds 0, so the result is 31 * 31 plus the action id.
            result = 31 * result + (getScopeCategory() != null ? getScopeCategory().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionServerNodesFragmentToSearchServersFragment(actionId=" + getActionId() + "){"
                + "scopeCategory=" + getScopeCategory()
                + "}";
        }

        @Nullable
        public FVModelCategory getScopeCategory() {
            // Null means the search is not limited to one category.
            return (FVModelCategory) args.get("scopeCategory");
        }

        @Override
        public int getActionId() {
            return R.id.action_serverNodesFragment_to_searchServersFragment;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Always true, because the key is stored even for a null scope.
            if (args.containsKey("scopeCategory")) {
                FVModelCategory scopeCategory = (FVModelCategory) args.get("scopeCategory");
                if (Parcelable.class.isAssignableFrom(FVModelCategory.class) || scopeCategory == null) {
                    // A null scope lands here whatever FVModelCategory implements, since
                    // Class.cast passes null through. The bundle then holds the key with a null
                    // value.
                    __result.putParcelable("scopeCategory", (Parcelable) Parcelable.class.cast(scopeCategory));
                } else if (Serializable.class.isAssignableFrom(FVModelCategory.class)) {
                    // Reached only for a non-null scope whose class is Serializable but not
                    // Parcelable.
                    __result.putSerializable("scopeCategory", (Serializable) Serializable.class.cast(scopeCategory));
                } else {
                    // A type that is neither Parcelable nor Serializable fails here, when the
                    // bundle is built, not when the action is created.
                    throw new UnsupportedOperationException(FVModelCategory.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }
    }
}

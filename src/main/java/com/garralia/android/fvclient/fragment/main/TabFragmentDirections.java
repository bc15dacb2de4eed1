/*
 * Builds NavDirections objects for the two actions that leave the tab screen. A static factory
 * creates an action with no flag set, setShowTutorial optionally stores the flag, and navigation
 * then reads getActionId and getArguments to perform the move. Both action classes behave the same
 * way and differ only in their target and action id. Each instance keeps the flag in its own map,
 * so setting it on one action never changes another.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.R;

import java.util.HashMap;

public abstract class TabFragmentDirections {
  @NonNull
  public static ActionTabFragmentToServersLevelOneFragment toServersLevelOneFragment() {
    return new ActionTabFragmentToServersLevelOneFragment();
  }

  @NonNull
  public static ActionTabFragmentToServerGroupsFragment toServerGroupsFragment() {
    return new ActionTabFragmentToServerGroupsFragment();
  }

  /**
   * Action towards the first-level server list; its constructor is private, so it is built only
   * through toServersLevelOneFragment.
   */
  public static class ActionTabFragmentToServersLevelOneFragment implements NavDirections {
    private final HashMap values = new HashMap();

    private ActionTabFragmentToServersLevelOneFragment() {
    }

    @SuppressWarnings("unchecked")
    public ActionTabFragmentToServersLevelOneFragment setShowTutorial(boolean showTutorial) {
      // Returns this so the call can be chained onto the factory, as in
      // toServersLevelOneFragment().setShowTutorial(true).
      this.values.put("showTutorial", showTutorial);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The Bundle always carries "showTutorial". If setShowTutorial was never called the flag is
      // written as false, so the receiving screen never finds the key missing.
      if (values.containsKey("showTutorial")) {
        boolean showTutorial = (boolean) values.get("showTutorial");
        __result.putBoolean("showTutorial", showTutorial);
      } else {
        __result.putBoolean("showTutorial", false);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    public boolean getShowTutorial() {
      // The short-circuit keeps the unboxing cast from running on an absent key and yields false
      // instead.
      return values.containsKey("showTutorial") && (boolean) values.get("showTutorial");
    }

    @Override
    public int getActionId() {
      return AppResources.id.action_tabFragment_to_serversLevelOneFragment;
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
      ActionTabFragmentToServersLevelOneFragment that = (ActionTabFragmentToServersLevelOneFragment) object;
      // An action whose flag was set explicitly to false is unequal to one whose flag was never
      // set, even though both report false and build identical Bundles.
      if (values.containsKey("showTutorial") != that.values.containsKey("showTutorial")) {
        return false;
      }
      if (getShowTutorial() != that.getShowTutorial()) {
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
      // Example: flag true and action id A give 31 * (31 * 1 + 1) + A, which is 992 + A.
      result = 31 * result + (getShowTutorial() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionTabFragmentToServersLevelOneFragment(actionId=" + getActionId() + "){"
          + "showTutorial=" + getShowTutorial()
          + "}";
    }
  }

  /**
   * Same shape as the level-one action, but it targets the server groups screen and takes its id
   * from R.id.
   */
  public static class ActionTabFragmentToServerGroupsFragment implements NavDirections {
    private final HashMap values = new HashMap();

    private ActionTabFragmentToServerGroupsFragment() {
    }

    @SuppressWarnings("unchecked")
    public ActionTabFragmentToServerGroupsFragment setShowTutorial(boolean showTutorial) {
      this.values.put("showTutorial", showTutorial);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Same rule as the other action: a flag that was never set is sent as false.
      if (values.containsKey("showTutorial")) {
        boolean showTutorial = (boolean) values.get("showTutorial");
        __result.putBoolean("showTutorial", showTutorial);
      } else {
        __result.putBoolean("showTutorial", false);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    public boolean getShowTutorial() {
      return values.containsKey("showTutorial") && (boolean) values.get("showTutorial");
    }

    @Override
    public int getActionId() {
      return R.id.action_tabFragment_to_serverGroupsFragment;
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
      ActionTabFragmentToServerGroupsFragment that = (ActionTabFragmentToServerGroupsFragment) object;
      // Equality and hashing follow the level-one action exactly, so whether the key is present
      // matters for equals but not for hashCode.
      if (values.containsKey("showTutorial") != that.values.containsKey("showTutorial")) {
        return false;
      }
      if (getShowTutorial() != that.getShowTutorial()) {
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
      result = 31 * result + (getShowTutorial() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionTabFragmentToServerGroupsFragment(actionId=" + getActionId() + "){"
          + "showTutorial=" + getShowTutorial()
          + "}";
    }
  }
}

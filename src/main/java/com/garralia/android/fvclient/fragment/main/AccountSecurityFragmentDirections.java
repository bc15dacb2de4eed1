/*
 * Builds the navigation request that moves from the account security screen to the
 * account-modification web view, carrying one required Mode argument. The static factory wraps the
 * mode in an action object, which keeps it in a private map. The navigation framework then asks
 * that object for its action id and for a Bundle built from the map. Equality and hashing use the
 * mode and the action id, so two requests with equal modes compare equal.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.fragment.main.ModifyAccountWebViewFragment.Mode;

import java.io.Serializable;
import java.util.HashMap;

public abstract class AccountSecurityFragmentDirections {
  @NonNull
  public static ActionAccountSecurityFragmentToModifyAccountWebViewFragment actionToModifyAccountWebViewFragment(
      @NonNull Mode mode) {
    return new ActionAccountSecurityFragmentToModifyAccountWebViewFragment(mode);
  }

  public static class ActionAccountSecurityFragmentToModifyAccountWebViewFragment implements NavDirections {
    /**
     * Holds the mode under the key "mode". The private constructor always fills it, so every
     * instance made through the factory has a non-null entry.
     */
    private final HashMap arguments = new HashMap();

    private ActionAccountSecurityFragmentToModifyAccountWebViewFragment(@NonNull Mode mode) {
      if (mode == null) {
        throw new IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.");
      }
      arguments.put("mode", mode);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("mode")) {
        Mode mode = (Mode) arguments.get("mode");
        // Picks how to store the mode from the declared Mode type, not from the value: Parcelable
        // wins, otherwise Serializable. A Java enum is Serializable, so an enum Mode that is not
        // Parcelable takes the second branch.
        if (Parcelable.class.isAssignableFrom(Mode.class) || mode == null) {
          __result.putParcelable("mode", Parcelable.class.cast(mode));
        } else if (Serializable.class.isAssignableFrom(Mode.class)) {
          __result.putSerializable("mode", Serializable.class.cast(mode));
        } else {
          throw new UnsupportedOperationException(Mode.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      // A new Bundle is built on each call, so changes the caller makes to it do not reach the
      // stored argument map.
      return __result;
    }

    @Override
    public int getActionId() {
      // Fixed for this class, so the id check in equals and the id term in hashCode never tell two
      // instances apart.
      return R.id.action_accountSecurityFragment_to_modifyAccountWebViewFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Mode getMode() {
      return (Mode) arguments.get("mode");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionAccountSecurityFragmentToModifyAccountWebViewFragment that = (ActionAccountSecurityFragmentToModifyAccountWebViewFragment) object;
      if (arguments.containsKey("mode") != that.arguments.containsKey("mode")) {
        return false;
      }
      if (getMode() != null ? !getMode().equals(that.getMode()) : that.getMode() != null) {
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
      result = 31 * result + (getMode() != null ? getMode().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionAccountSecurityFragmentToModifyAccountWebViewFragment(actionId=" + getActionId() + "){"
          + "mode=" + getMode()
          + "}";
    }
  }
}

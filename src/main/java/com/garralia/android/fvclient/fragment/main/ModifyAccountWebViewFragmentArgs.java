/*
 * Reads the required "mode" argument of the account web page from a Bundle and keeps it in a map.
 * fromBundle refuses a bundle with no "mode" or with a null one, and it throws if Mode cannot
 * travel in a Bundle. An instance from fromBundle therefore always holds a non-null Mode. The
 * constructor and map are public, so an instance made directly starts empty, and getMode then
 * returns null.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Typed arguments for ModifyAccountWebViewFragment. The one argument, mode, is required and
 * non-null.
 */
public class ModifyAccountWebViewFragmentArgs implements NavArgs {
  public final HashMap arguments = new HashMap();

  public ModifyAccountWebViewFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static ModifyAccountWebViewFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ModifyAccountWebViewFragmentArgs __result = new ModifyAccountWebViewFragmentArgs();
    bundle.setClassLoader(ModifyAccountWebViewFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("mode")) {
      ModifyAccountWebViewFragment.Mode mode;
      // An enum type passes this check, since every Java enum is Serializable.
      if (Parcelable.class.isAssignableFrom(ModifyAccountWebViewFragment.Mode.class)
          || Serializable.class.isAssignableFrom(ModifyAccountWebViewFragment.Mode.class)) {
        // The cast fails with ClassCastException if the bundle holds some other type under "mode".
        mode = (ModifyAccountWebViewFragment.Mode) bundle.get("mode");
      } else {
        throw new UnsupportedOperationException(ModifyAccountWebViewFragment.Mode.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // The key may be present with a null value; that case is rejected separately from a missing
      // key.
      if (mode == null) {
        throw new IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("mode", mode);
    } else {
      throw new IllegalArgumentException("Required argument \"mode\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public ModifyAccountWebViewFragment.Mode getMode() {
    return (ModifyAccountWebViewFragment.Mode) arguments.get("mode");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    ModifyAccountWebViewFragmentArgs that = (ModifyAccountWebViewFragmentArgs) object;
    // Presence of the key is compared first, so an empty instance never equals one that has a
    // mode.
    if (arguments.containsKey("mode") != that.arguments.containsKey("mode")) {
      return false;
    }
    return getMode() != null ? getMode().equals(that.getMode()) : that.getMode() == null;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // The hash rests on mode alone, which agrees with equals comparing only mode.
    result = 31 * result + (getMode() != null ? getMode().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ModifyAccountWebViewFragmentArgs{"
        + "mode=" + getMode()
        + "}";
  }
}

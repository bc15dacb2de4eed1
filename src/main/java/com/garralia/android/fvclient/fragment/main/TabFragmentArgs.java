/*
 * Reads the "tab" navigation argument out of a Bundle into a private map and exposes it through
 * getTab. The constructor is private, so fromBundle is the only way to build an instance.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class TabFragmentArgs implements NavArgs {
  private final HashMap values = new HashMap();
  
  private TabFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static TabFragmentArgs fromBundle(@NonNull Bundle bundle) {
    TabFragmentArgs __result = new TabFragmentArgs();
    // The class loader is set first so that bundle.get can rebuild the stored TabFragment.Tab
    // value from this app's classes.
    bundle.setClassLoader(TabFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("tab")) {
      // The test is on the Tab class itself, not on the stored value, so it gives the same answer
      // on every call; the cast below runs only when Tab is Parcelable or Serializable.
      if (Parcelable.class.isAssignableFrom(TabFragment.Tab.class) ||
          Serializable.class.isAssignableFrom(TabFragment.Tab.class)) {
        TabFragment.Tab tab = (TabFragment.Tab) bundle.get("tab");
        if (tab == null) {
          // A "tab" key that is present but holds null is rejected rather than replaced by the
          // default.
          throw new IllegalArgumentException("Argument \"tab\" is marked as non-null but was passed a null value.");
        }
        __result.values.put("tab", tab);
      } else {
        throw new UnsupportedOperationException(TabFragment.Tab.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // With no "tab" key the argument falls back to Tab.None, so getTab never returns null on an
      // instance built by fromBundle.
      __result.values.put("tab", TabFragment.Tab.None);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public TabFragment.Tab getTab() {
    return (TabFragment.Tab) values.get("tab");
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
    TabFragmentArgs that = (TabFragmentArgs) object;
    if (values.containsKey("tab") != that.values.containsKey("tab")) {
      return false;
    }
    // Tabs are compared with equals, and two null tabs count as equal; hashCode mixes in the same
    // value, so equal arguments hash alike.
    if (getTab() != null ? !getTab().equals(that.getTab()) : that.getTab() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getTab() != null ? getTab().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "TabFragmentArgs{"
        + "tab=" + getTab()
        + "}";
  }
}

/*
 * Reads the arguments of a web page screen out of a navigation Bundle and exposes them as typed
 * getters. Because the constructor is private, fromBundle is the only way to get an instance. It
 * requires non-null name and url strings and stores a title resource id, using R.string.app when
 * none is given. Equality, hashing and the string form all go through the getters.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.garralia.android.fvclient.R;

import java.util.HashMap;

public class BaseMainWebFragmentArgs implements NavArgs {
  /**
   * Every instance comes from fromBundle, which puts all three keys, so each lookup finds a value.
   */
  private final HashMap values = new HashMap();

  private BaseMainWebFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static BaseMainWebFragmentArgs fromBundle(@NonNull Bundle bundle) {
    BaseMainWebFragmentArgs __result = new BaseMainWebFragmentArgs();
    // Sets the loader the bundle uses if it must unpack stored values, before any key is read.
    bundle.setClassLoader(BaseMainWebFragmentArgs.class.getClassLoader());
    // A missing key and a null value both fail with IllegalArgumentException, so a caller never
    // gets a null name or url.
    if (bundle.containsKey("name")) {
      String name;
      name = bundle.getString("name");
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      __result.values.put("name", name);
    } else {
      throw new IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("url")) {
      String url;
      url = bundle.getString("url");
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      __result.values.put("url", url);
    } else {
      throw new IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("title")) {
      int title;
      title = bundle.getInt("title");
      __result.values.put("title", title);
    } else {
      // Used only when the key is absent; an explicit title of 0 is kept as 0.
      __result.values.put("title", R.string.app);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public String getName() {
    return (String) values.get("name");
  }

  @SuppressWarnings("unchecked")
  public int getTitle() {
    // Unboxes the stored Integer, which fromBundle always puts.
    return (int) values.get("title");
  }

  @SuppressWarnings("unchecked")
  public String getUrl() {
    return (String) values.get("url");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    BaseMainWebFragmentArgs that = (BaseMainWebFragmentArgs) object;
    if (values.containsKey("name") != that.values.containsKey("name")) {
      return false;
    }
    if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
      return false;
    }
    if (values.containsKey("url") != that.values.containsKey("url")) {
      return false;
    }
    if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
      return false;
    }
    if (values.containsKey("title") != that.values.containsKey("title")) {
      return false;
    }
    if (getTitle() != that.getTitle()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: name "a" (hash 97), url "b" (hash 98) and title 5 give 31+97=128, then
    // 31*128+98=4066, then 31*4066+5=126051.
    result = 31 * result + (getName() != null ? getName().hashCode() : 0);
    result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
    result = 31 * result + getTitle();
    return result;
  }

  @Override
  public String toString() {
    return "BaseMainWebFragmentArgs{"
        + "name=" + getName()
        + ", url=" + getUrl()
        + ", title=" + getTitle()
        + "}";
  }
}

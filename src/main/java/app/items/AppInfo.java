/*
 * Holds one installed app's package metadata. Apps are ordered by first install time, oldest
 * first, and ties are broken by package name.
 */
package app.items;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable {
  public String appName;
  public String packageName;
  public Drawable icon;
  public String versionName;
  public String versionCode;
  public long firstInstallTime;
  public long lastUpdateTime;
  public String signatures;

  @Override public String toString() {
    return "{" +
      "appName=" + appName +
      ", firstInstallTime=" + firstInstallTime +
      ", packageName=" + packageName +
      ", signatures=" + signatures +
      ", versionCode=" + versionCode +
      ", versionName=" + versionName +
      '}';
  }

  @Override public int compareTo(Object another) {
    return compareByInstallTime((AppInfo) another);
  }

  /**
   * The method compares explicitly instead of subtracting, so a large gap between long timestamps
   * cannot overflow an int result. For example, equal times with packages "a" and "b" give a
   * negative value.
   */
  public int compareByInstallTime(AppInfo another) {
    if (firstInstallTime != another.firstInstallTime)
      return firstInstallTime > another.firstInstallTime ? 1 : -1;
    return packageName.compareTo(another.packageName);
  }
}

/*
 * Display and connection settings for one mark name, parsed from the login response. displayOrder
 * drives server sorting, and a false connectable ranks a server below servers whose marks are all
 * connectable.
 */
package app.items;

public class MarkFeature {
  public String name;
  public int displayOrder;
  public String level;
  public String hoverTip;
  public boolean connectable;
  public String connectTip;

  @Override public String toString() {
    return "FVModelMarkFeature{" +
      "mName='" + name + '\'' +
      ", mDisplayOrder=" + displayOrder +
      ", mLevel='" + level + '\'' +
      ", mHoverTip='" + hoverTip + '\'' +
      ", mConnectable=" + connectable +
      ", mConnectTip='" + connectTip + '\'' +
      '}';
  }
}

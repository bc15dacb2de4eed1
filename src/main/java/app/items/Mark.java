/*
 * One label attached to a server, with its tip time in milliseconds and the shared feature looked
 * up by mark name, or null when no feature has that name.
 */
package app.items;

public class Mark {
  public String markName;
  public String markLabel;
  public long tipDatetime;
  public MarkFeature feature;

  @Override public String toString() {
    return "FVModelMark{" +
      "mMarkName='" + markName + '\'' +
      ", mMarkLabel='" + markLabel + '\'' +
      ", mTipDatetime=" + tipDatetime + '\'' +
      ", mMarkFeature=" + feature +
      '}';
  }
}

/*
 * Pairs a location code with its display name, as read from a server's loc entries.
 */
package app.items;

public class Location {
  public String code;
  public String name;

  @Override public String toString() {
    return "FVModelLoc{" +
      "mCode='" + code + '\'' +
      ", mName='" + name + '\'' +
      '}';
  }
}

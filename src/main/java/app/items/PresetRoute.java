package app.items;

/**
 * A route list offered by the server: its code, title and the checksum of its data.
 */
public class PresetRoute {
  public String routeId;
  public String title;
  public String checkSum;

  public PresetRoute(String code, String title, String checksum) {
    this.routeId = code;
    this.title = title;
    this.checkSum = checksum;
  }
}

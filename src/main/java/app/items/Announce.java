/*
 * Builds an announcement from a JSON string by reading its id, summary, position and two flags.
 * The summary is trimmed and stripped of paragraph and line-break tags so it can be shown as plain
 * text.
 */
package app.items;

import org.json.JSONObject;

import app.util.CommonUtils;

public class Announce {
  public int id;
  public String summary;
  public String position;
  public boolean canClose;
  public boolean haveContent;

  public Announce(String json) {
    // If the string does not parse to an object, every field keeps its Java default: 0, null or
    // false.
    JSONObject jsonObject = CommonUtils.parseJsonObject(json);
    if (jsonObject != null) {
      id = jsonObject.optInt("Id");
      summary = jsonObject.optString("Summary").trim()
        .replace("<p>", "")
        .replace("</p>", "")
        .replace("<br/>", "");
      position = jsonObject.optString("Position");
      canClose = jsonObject.optBoolean("CanClose");
      haveContent = jsonObject.optBoolean("HaveContent");
    }
  }

  @Override public String toString() {
    return "FVAnnounce{" +
      "mId=" + id +
      ", mSummary='" + summary + '\'' +
      ", mPosition='" + position + '\'' +
      ", mCanClose=" + canClose +
      '\'' +
      ", mHaveContent=" + haveContent +
      '}';
  }
}

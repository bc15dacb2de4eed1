/*
 * Converts payment details to and from a JSON string with four keys: user name, gateway, notify
 * URL path and a nested Result object. fromJson returns null for empty or malformed input. Missing
 * keys become empty strings, except Result, which becomes null. toJson returns null if org.json
 * throws while building the object.
 */
package app.items;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils;

public class PaymentInfo {
  public String userName;
  public String paymentGateway;
  public String notifyUrlPath;
  public JSONObject result;

  public static PaymentInfo fromJson(String json) {
    if (StringUtils.isEmpty(json)) return null;
    try {
      PaymentInfo result = new PaymentInfo();
      JSONObject jsonObject = new JSONObject(json);
      result.userName = jsonObject.optString("UserName");
      result.paymentGateway = jsonObject.optString("PaymentGateway");
      result.notifyUrlPath = jsonObject.optString("NotifyUrlPath");
      result.result = jsonObject.optJSONObject("Result");
      return result;
    }
    catch (JSONException e) {
      return null;
    }
  }

  public String toJson() {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("UserName", userName);
      jsonObject.put("PaymentGateway", paymentGateway);
      jsonObject.put("NotifyUrlPath", notifyUrlPath);
      jsonObject.put("Result", result);
      return jsonObject.toString();
    }
    catch (JSONException e) {
      return null;
    }
  }

  @Override
  public String toString() {
    return toJson();
  }
}

package remoteconfig;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the channel config from the asset remote_config.json:
 * {"campaign": "...", "values": {"appUpdateDisabled": "true", ...}}. Without that asset there is
 * no config and load returns null.
 */
public final class RemoteConfigLoader
{
    private RemoteConfigLoader() {}

    public static RemoteConfig load(Context context)
    {
        try (InputStream in = context.getAssets().open("remote_config.json"))
        {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            Map<String, String> values = new HashMap<>();
            JSONObject object = json.optJSONObject("values");
            if (object != null)
            {
                for (Iterator<String> keys = object.keys(); keys.hasNext(); )
                {
                    String key = keys.next();
                    values.put(key, object.optString(key));
                }
            }
            return new RemoteConfig(json.optString("campaign", ""), values);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}

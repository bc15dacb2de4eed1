package remoteconfig;

import java.util.Map;

/**
 * The distribution channel's config shipped with the app: its campaign and a map of string flags
 * (appUpdateDisabled, reportAppsListDisabled, promptSpecifyAppsPermission, noOtherWaysToPurchase).
 */
public final class RemoteConfig
{
    private final String campaign;
    private final Map<String, String> values;

    public RemoteConfig(String campaign, Map<String, String> values)
    {
        this.campaign = campaign;
        this.values = values;
    }

    public String getCampaign()
    {
        return campaign;
    }

    public Map<String, String> getValues()
    {
        return values;
    }
}

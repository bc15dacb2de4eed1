package defaults;

import unnamed.ServerUrls;

/**
 * Built-in defaults of the app.
 */
public final class DefaultConfig
{
    private DefaultConfig() {}

    /** Hosts that receive crash reports, the API server's; one is picked at random for each report. */
    public static final String[] reportHosts = { ServerUrls.URL_API_Login };
}

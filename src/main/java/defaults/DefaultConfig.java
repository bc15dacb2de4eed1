package defaults;

/**
 * Built-in defaults of the app.
 */
public final class DefaultConfig
{
    private DefaultConfig() {}

    /** Hosts that receive crash reports; one is picked at random for each report. */
    public static final String[] reportHosts = { "https://report.app-service.example" };
}

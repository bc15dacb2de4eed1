package unnamed;

/**
 * Built-in service addresses. The CustomLoginUrl setting replaces the login address.
 */
public final class ServerUrls {
    private ServerUrls() {
    }

    /** Base of the login and API requests made by the native client. */
    public static final String URL_API_Login = "https://api.app-service.example";
}

package unnamed;

/**
 * The signed-in session of this process: startSession records when it began and what began it
 * (1 = a sign-in on the login screen).
 */
public final class SessionManager {
    private static final SessionManager instance = new SessionManager();

    public int source;
    public long startTime;

    public static SessionManager getInstance() {
        return instance;
    }

    public void startSession(int source) {
        this.source = source;
        this.startTime = System.currentTimeMillis();
    }
}

package unnamed;

import app.util.Logger;

/**
 * Failure and log helpers: illegalArgument, argumentError, fail and error throw an
 * IllegalArgumentException and nullArgument a NullPointerException with the message; log and
 * warn write it to the log.
 */
public final class Log2 {
    private Log2() {
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void argumentError(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void error(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void nullArgument(String message) {
        throw new NullPointerException(message);
    }

    public static void log(String message) {
        Logger.debug(message);
    }

    public static void warn(String message) {
        Logger.warn(message);
    }
}

/*
 * Serializable wrapper for a Throwable. Its equality, hash code and string form all come from the
 * wrapped cause, so equals and hashCode need a non-null cause.
 */
package unnamed;

import java.io.Serializable;

public final class Failure implements Serializable {
     public final Throwable cause;

    public Failure(Throwable cause) {
        this.cause = cause;
    }

    public final boolean equals(Object other) {
        if (!(other instanceof Failure)) {
            return false;
        } else {
            return this.cause.equals(((Failure) other).cause);
        }
    }

    public final int hashCode() {
        return this.cause.hashCode();
    }


    public final String toString() {
        return "Failure(" + this.cause + ")";
    }
}

/*
 * Names where a transport event goes by backend name, optional extra bytes and priority. Equality
 * and hashing are by value, and the builder starts at the default priority.
 */
package unnamed;

import android.util.Base64;

import java.util.Arrays;

public final class TransportContext {

    public final String backendName;
    public final byte[] extras;
    public final TransportPriority priority;

    public TransportContext(String backendName, byte[] extras, TransportPriority priority) {
        this.backendName = backendName;
        // The array is kept as given, not copied, so changing it later changes equals, hashCode
        // and toString.
        this.extras = extras;
        this.priority = priority;
    }

    /** Returns a new builder with the default priority. */
    public static RetryHandler builder() {
        RetryHandler builder = new RetryHandler(1);
        builder.priority = TransportPriority.DEFAULT;
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof TransportContext) {
            TransportContext otherContext = (TransportContext) other;
            // extras is compared by content, so contexts holding distinct but equal byte arrays
            // are equal. A null backendName or priority throws here.
            return this.backendName.equals(otherContext.backendName)
                    && Arrays.equals(this.extras, otherContext.extras)
                    && this.priority.equals(otherContext.priority);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashCode = 1;
        // Mixes each field with the multiplier 1000003 in the same order equals checks them, so
        // equal contexts give equal hashes.
        hashCode *= 1000003;
        hashCode ^= this.backendName.hashCode();
        hashCode *= 1000003;
        hashCode ^= Arrays.hashCode(this.extras);
        hashCode *= 1000003;
        hashCode ^= this.priority.hashCode();
        return hashCode;
    }

    @Override
    public String toString() {
        // A null extras prints as an empty string. Otherwise the bytes appear as Base64 on one
        // line.
        String extrasEncoded = extras == null ? "" : Base64.encodeToString(this.extras, Base64.NO_WRAP);
        return "TransportContext("
                + backendName
                + ", "
                + priority
                + ", "
                + extrasEncoded
                + ")";
    }

}

/*
 * Single-method interface that receives two boolean flags in one call.
 */
package callback;

public interface DualFlagListener {
    void setFlags(boolean first, boolean second);
}

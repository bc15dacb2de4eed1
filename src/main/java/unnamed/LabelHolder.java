/*
 * Mutable holder for one text string, null until assigned.
 */
package unnamed;

public final class LabelHolder {

    public String text;

    public LabelHolder() {
    }
}

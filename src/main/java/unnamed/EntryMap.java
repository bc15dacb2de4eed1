/*
 * An EntryContainer whose entries sit in a LinkedHashMap, which keeps insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class EntryMap extends EntryContainer {
    public final LinkedHashMap entries;

    public EntryMap() {
        super();
        this.entries = new LinkedHashMap<>();
    }
}

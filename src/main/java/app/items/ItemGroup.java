package app.items;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.R;

import java.util.List;

/**
 * A titled group of servers in an expandable list, such as the recently used servers. kind is the
 * group's position in that list.
 */
public class ItemGroup {
    public final int kind;
    public final List items;
    /**
     * When the group's servers were last pinged from its refresh button, in milliseconds.
     */
    public long timestamp;
    private final String name;

    public ItemGroup(int kind, String name, List items) {
        this.kind = kind;
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    /**
     * For example "3 servers".
     */
    public String describeCount() {
        return FVApp.appContext.getResources().getQuantityString(R.plurals.text_server_count, items.size(), items.size());
    }
}

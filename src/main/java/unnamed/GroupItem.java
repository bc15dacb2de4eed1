package unnamed;

import com.garralia.android.fvclient.model.FVModelCategory;

/**
 * One row of the server groups list: a letter header (type 0), a category (type 1) or a child
 * category of an opened category (type 2). letter is the group the row belongs to.
 */
public class GroupItem {
    public final int type;
    public final FVModelCategory category;
    public final String letter;

    public GroupItem(int type, FVModelCategory category, String letter) {
        this.type = type;
        this.category = category;
        this.letter = letter;
    }
}

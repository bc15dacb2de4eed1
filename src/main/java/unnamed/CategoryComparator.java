package unnamed;

import com.garralia.android.fvclient.fragment.main.ServerGroupsFragment;
import com.garralia.android.fvclient.model.FVModelCategory;

import java.util.Comparator;

/**
 * Orders categories by their index letter, with "#" after A to Z, and within a letter by code.
 */
public class CategoryComparator implements Comparator<FVModelCategory> {
    private final ServerGroupsFragment fragment;

    public CategoryComparator(ServerGroupsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(FVModelCategory a, FVModelCategory b) {
        String letterA = ServerGroupsFragment.getInitialLetter(a);
        String letterB = ServerGroupsFragment.getInitialLetter(b);
        if (!letterA.equals(letterB)) {
            if ("#".equals(letterA)) {
                return 1;
            }
            if ("#".equals(letterB)) {
                return -1;
            }
            return letterA.compareTo(letterB);
        }
        return a.mCode.compareToIgnoreCase(b.mCode);
    }
}

package unnamed;

import com.garralia.android.fvclient.fragment.main.ServerGroupsFragment;
import com.garralia.android.fvclient.view.FVLetterRail;

/**
 * Letter rail listener of the server groups list: scrolls the list to the header of the selected
 * letter.
 */
public class LetterSelectListener implements FVLetterRail.OnLetterSelectedListener {
    private final ServerGroupsFragment fragment;

    public LetterSelectListener(int kind, ServerGroupsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLetterSelected(String letter) {
        if (fragment.groupAdapter == null) {
            return;
        }
        for (int i = 0; i < fragment.groupAdapter.items.size(); i++) {
            GroupItem item = (GroupItem) fragment.groupAdapter.items.get(i);
            if (item.type == 0 && letter.equals(item.letter)) {
                fragment.groupsListView.setSelection(i);
                return;
            }
        }
    }
}

package unnamed;

import android.view.View;
import android.widget.EditText;

import com.garralia.android.fvclient.adapter.FlexboxMarksAdapter;
import com.garralia.android.fvclient.fragment.main.SearchServersFragment;

/**
 * Keyword chip tap on a search screen: puts the keyword in the search field, whose watcher then
 * filters the servers. Kind 13 is the search screen, 12 the legacy one.
 */
public class ItemCallback implements FlexboxMarksAdapter.FlexboxItemClickListener {
    private final int kind;
    private final Object owner;

    public ItemCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onItemClick(View v, String mark) {
        EditText input;
        switch (kind) {
            case 12:
                input = ((com.garralia.android.fvclient.legacy.SearchServersFragment) owner).keywordInput;
                break;
            case 13:
                input = ((SearchServersFragment) owner).keywordInput;
                break;
            default:
                return;
        }
        input.setText(mark);
        input.setSelection(input.length());
    }
}

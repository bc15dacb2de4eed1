package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.garralia.android.fvclient.fragment.main.BaseServersFragment;
import com.garralia.android.fvclient.fragment.main.SearchServersFragment;

import app.util.StringUtils;

/**
 * Keyword watcher of the search screens (kind 2, and 1 for the legacy screen). Typing filters the
 * servers and shows the results in place of the keyword chips; clearing the keyword brings the
 * chips back, except in a search limited to one category, which keeps listing its servers.
 */
public class SimpleTextWatcher implements TextWatcher {
    private final int kind;
    private final BaseServersFragment fragment;

    public SimpleTextWatcher(int kind, BaseServersFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        if (kind == 2) {
            SearchServersFragment search = (SearchServersFragment) fragment;
            search.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            if (StringUtils.isEmpty(keyword) && search.scopeCategory == null) {
                search.updateResultVisibility();
            } else {
                search.quickSearchLayout.setVisibility(View.GONE);
                search.searchResultLayout.setVisibility(View.VISIBLE);
                search.resultAdapter.getFilter().filter(keyword);
            }
        } else {
            com.garralia.android.fvclient.legacy.SearchServersFragment search = (com.garralia.android.fvclient.legacy.SearchServersFragment) fragment;
            search.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            if (StringUtils.isEmpty(keyword)) {
                search.updateQuickSearchVisibility();
                search.searchResultLayout.setVisibility(View.GONE);
            } else {
                search.quickSearchLayout.setVisibility(View.GONE);
                search.searchResultLayout.setVisibility(View.VISIBLE);
                search.searchAdapter.getFilter().filter(keyword);
            }
        }
    }
}

/*
 * Shows the server search screen and filters it by keyword. onCreateView binds the views and reads
 * an optional "scopeCategory" argument. It fills allServers from that category, or from all
 * servers in the login sync response, and attaches a filtering ServerSearchAdapter to the result
 * list. With a scope, the quick-search panel is hidden and an empty-keyword filter runs at once;
 * without one, search history and popular keyword chips are shown. onPageHidden refills the server
 * list and reapplies the typed keyword; ping reports and favorite changes go to base-class helpers
 * together with the list.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.adapter.FlexboxMarksAdapter;
import com.garralia.android.fvclient.model.FVModelCategory;
import com.garralia.android.fvcore.FVNetClient;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxItemDecoration;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.items.Server;
import app.settings.AppSettings;
import servers.adapters.ServerSearchAdapter;
import unnamed.ActionClickListener;
import unnamed.ItemCallback;
import unnamed.KeyboardUtils;
import unnamed.RecordClickListener;
import unnamed.ScrollListener;
import unnamed.SearchClickListener;
import unnamed.SimpleTextWatcher;
import app.util.StringUtils;

public class SearchServersFragment extends BaseServersFragment {
    public static final int DEFAULT_VALUE = 0;

    public View rootView;
    public EditText keywordInput;
    public ImageView clearButton;
    public View quickSearchLayout;
    public View searchHistoryLayout;
    public TextView clearHistoryText;
    public RecyclerView searchHistoryList;
    public View popularMarksLayout;
    public RecyclerView popularMarksList;

    public View resultHeaderLayout;
    public TextView resultCountText;

    public View searchResultLayout;
    public View resultEmptyLayout;

    public ListView serversResultList;
    public ServerSearchAdapter resultAdapter;

    /**
     * Passed to resultAdapter at creation and later refilled in place with clear/addAll, so the
     * same list object the adapter was built with is the one that changes.
     */
    public final ArrayList allServers = new ArrayList();
    /**
     * Null means the search covers every server in the login sync response; non-null limits it to
     * that category and hides the quick-search chips.
     */
    public FVModelCategory scopeCategory;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_servers, container, false);
        keywordInput = rootView.findViewById(R.id.textSearchKeyword);
        clearButton = rootView.findViewById(R.id.imageSearchClear);
        quickSearchLayout = rootView.findViewById(R.id.layoutQuickSearch);
        searchHistoryLayout = rootView.findViewById(R.id.layoutSearchHistory);
        clearHistoryText = rootView.findViewById(R.id.textClearHistory);
        searchHistoryList = rootView.findViewById(R.id.recyclerViewSearchHistory);
        popularMarksLayout = rootView.findViewById(R.id.layoutPopularMarks);
        popularMarksList = rootView.findViewById(R.id.recyclerViewPopularMarks);
        resultHeaderLayout = rootView.findViewById(R.id.layoutResultHeader);
        resultCountText = rootView.findViewById(R.id.textResultCount);
        searchResultLayout = rootView.findViewById(R.id.layoutSearchResult);
        serversResultList = rootView.findViewById(R.id.serversSearchResultList);
        resultEmptyLayout = rootView.findViewById(R.id.layoutSearchResultEmpty);

        // 读取限定的分类
        Bundle arguments = getArguments();
        if (arguments != null) {
            // From API 33 the typed getSerializable is used; on older versions the instanceof
            // check turns a value of any other type into null, i.e. an unscoped search.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.scopeCategory = arguments.getSerializable("scopeCategory", FVModelCategory.class);
            } else {
                Serializable serializable = arguments.getSerializable("scopeCategory");
                this.scopeCategory = serializable instanceof FVModelCategory ? (FVModelCategory) serializable : null;
            }
        }

        // 初始化数据
        allServers.clear();
        // With no scope, FVNetClient.mResponseApiLoginSync is dereferenced without a null check,
        // so it must already be set when this view is created.
        allServers.addAll(this.scopeCategory != null ? getCategoryServers(this.scopeCategory) : FVNetClient.mResponseApiLoginSync.getServers());
        // Focus is taken here; the keyboard itself is opened in onViewCreated, once the view is
        // attached.
        keywordInput.requestFocus();
        keywordInput.addTextChangedListener(
                new SimpleTextWatcher(2, SearchServersFragment.this));

        // 初始化 UI
        initTitleBar(rootView);

        // UI 相关响应函数
        clearButton.setOnClickListener(new SearchClickListener(this, 0));
        clearHistoryText.setOnClickListener(new SearchClickListener(this, 1));
        rootView.findViewById(R.id.buttonResultHelp).setOnClickListener(new RecordClickListener(1));
        rootView.findViewById(R.id.buttonResultRefresh).setOnClickListener(new SearchClickListener(this, 2));
        resultAdapter = new ServerSearchAdapter(SearchServersFragment.this, allServers);
        serversResultList.setItemsCanFocus(true);
        serversResultList.setAdapter(resultAdapter);
        serversResultList.setTextFilterEnabled(true);

        serversResultList.setOnScrollListener(new ScrollListener(2, SearchServersFragment.this));

        if (scopeCategory != null) {
            // Set before updateResultVisibility runs, so the adapter is already marked scoped when
            // the empty-keyword filter is applied.
            resultAdapter.scoped = true;
        } else {
            bindChips(searchHistoryLayout, AppSettings.searchHistory, searchHistoryList);
            bindChips(popularMarksLayout, FVNetClient.mResponseApiLoginSync.hotKeywords, popularMarksList);
        }
        // Must come after resultAdapter is assigned, or the scoped branch would skip its initial
        // filter and show no results.
        updateResultVisibility();

        // The floating status view may be absent from this layout, hence the null check before
        // wiring its action.
        statusFloating = rootView.findViewById(R.id.layoutStatusFloating);
        if (statusFloating != null) {
            statusFloating.setOnActionClick(new ActionClickListener(this, 0));
        }
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        KeyboardUtils.showKeyboard(keywordInput);
    }

    @Override
    public final void onReportsChanged(Map reports) {
        // These callbacks can arrive before onCreateView has built the list and adapter; they do
        // nothing until then.
        if (serversResultList != null && resultAdapter != null) {
            updatePingViews(serversResultList, reports);
        }
    }

    @Override
    public final void onPageVisible() {
        refreshStatus();
        if (serversResultList != null && resultAdapter != null) {
            // A null report map is passed when the page becomes visible, rather than fresh
            // reports.
            updatePingViews(serversResultList, null);
        }
    }

    @Override
    public final void onPageHidden() {
        // On hide, only the popular keywords are rebound, and only for an unscoped search; search
        // history is not refreshed here.
        if (this.scopeCategory == null) {
            bindChips(popularMarksLayout, FVNetClient.mResponseApiLoginSync.hotKeywords, popularMarksList);
        }
        allServers.clear();
        allServers.addAll(this.scopeCategory != null ? getCategoryServers(this.scopeCategory) : FVNetClient.mResponseApiLoginSync.getServers());
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
            // Reapplies the typed keyword so the refilled list stays filtered; with an empty
            // keyword no filter is run.
            String keyword = keywordInput.getText().toString().trim();
            if (StringUtils.isNotEmpty(keyword)) {
                resultAdapter.getFilter().filter(keyword);
            }
        }
    }

    @Override
    public final void onStop() {
        KeyboardUtils.hideKeyboard(this.activity);
        // Goes through the same path as a finished favorite request, with no server and inProgress
        // false, before the fragment stops.
        onFavoriteRequestDone(null, false);
        super.onStop();
    }

    @Override
    public final void onFavoriteRequestDone(Server server, boolean inProgress) {
        if (serversResultList != null && resultAdapter != null) {
            updateFavoriteIcons(serversResultList, server, inProgress);
        }
    }

    public final void bindChips(View row, List words, RecyclerView list) {
        // Chips show only for a non-empty word list while the input is empty; once text is typed,
        // a rebind hides the row instead.
        if (words != null && !words.isEmpty() && this.keywordInput.length() == 0) {
            FlexboxMarksAdapter adapter = new FlexboxMarksAdapter(words);
            adapter.setItemClickListener(new ItemCallback(13, this));

            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(activity);
            layoutManager.setFlexWrap(FlexWrap.WRAP);
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setAlignItems(AlignItems.FLEX_START);
            list.setLayoutManager(layoutManager);
            FlexboxItemDecoration decoration = new FlexboxItemDecoration(activity);
            decoration.setDrawable(activity.getDrawable(R.drawable.shape_flexbox_space));
            decoration.setOrientation(FlexboxItemDecoration.BOTH);
            // The spacing decoration is added only once, so repeated binds don't stack extra gaps
            // between chips.
            if (list.getItemDecorationCount() == 0) {
                list.addItemDecoration(decoration);
            }
            list.setAdapter(adapter);
            row.setVisibility(View.VISIBLE);
        } else {
            row.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the typed keyword in the search history; a blank keyword is not kept.
     */
    public final void recordSearchHistory() {
        AppSettings.addSearchHistory(keywordInput.getText().toString());
    }

    @Override
    public final void showResultEmpty() {
        resultHeaderLayout.setVisibility(View.GONE);
        serversResultList.setVisibility(View.GONE);
        resultEmptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showResultList() {
        // The header count is the adapter's current item count at the moment the list is shown.
        resultCountText.setText(getString(R.string.text_search_result_count, resultAdapter.getCount()));
        resultHeaderLayout.setVisibility(View.VISIBLE);
        resultEmptyLayout.setVisibility(View.GONE);
        serversResultList.setVisibility(View.VISIBLE);
    }

    public final void updateResultVisibility() {
        // A scoped search skips the chips and shows results at once; the empty filter lists the
        // whole category.
        if (scopeCategory != null) {
            quickSearchLayout.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.VISIBLE);
            if (resultAdapter != null) {
                resultAdapter.getFilter().filter("");
            }
        } else {
            quickSearchLayout.setVisibility(View.VISIBLE);
            searchResultLayout.setVisibility(View.GONE);
            resultHeaderLayout.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows a keyword search over the servers from the shared login sync response. onCreateView binds
 * the views, loads the server list and wires the text watcher, the clear and cancel clicks and the
 * scroll listener. It also builds chip lists for hot keywords and search history and keeps the
 * result area hidden. The result ListView filters through the adapter's Filter. onPageHidden
 * reloads the servers and applies the current trimmed keyword again. Ping reports and favourite
 * results go to the base class helpers, but only once the result list and its adapter exist.
 */
package com.garralia.android.fvclient.legacy;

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
import com.garralia.android.fvclient.fragment.main.BaseServersFragment;
import com.garralia.android.fvcore.FVNetClient;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.items.Server;
import app.settings.AppSettings;
import servers.adapters.ServerSearchAdapter;
import unnamed.ItemCallback;
import unnamed.KeyboardUtils;
import unnamed.ScrollListener;
import unnamed.SearchClickListener;
import unnamed.SimpleTextWatcher;
import app.util.StringUtils;

public class SearchServersFragment extends BaseServersFragment {
    public View rootView;
    public EditText keywordInput;
    public ImageView clearButton;
    public TextView cancelButton;
    public View quickSearchLayout;
    public View popularMarksLayout;
    public RecyclerView popularMarksList;
    public View searchHistoryLayout;
    public RecyclerView searchHistoryList;
    public View searchResultLayout;
    public ListView searchResultList;
    public View searchEmptyLayout;
    /**
     * Starts empty. onCreateView and onPageHidden replace it with the login sync's server list.
     */
    public List servers = new ArrayList();
    public ServerSearchAdapter searchAdapter;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
       rootView = layoutInflater.inflate(R.layout.legacy_fragment_search_servers, viewGroup, false);
       this.keywordInput = (EditText) rootView.findViewById(R.id.textSearchKeyword);
       this.clearButton = (ImageView) rootView.findViewById(R.id.imageSearchClear);
       this.cancelButton = (TextView) rootView.findViewById(R.id.textCancel);
       this.quickSearchLayout = rootView.findViewById(R.id.layoutQuickSearch);
       this.popularMarksLayout = rootView.findViewById(R.id.layoutPopularMarks);
       this.popularMarksList = (RecyclerView) rootView.findViewById(R.id.recyclerViewPopularMarks);
       this.searchHistoryLayout = rootView.findViewById(R.id.layoutSearchHistory);
       this.searchHistoryList = (RecyclerView) rootView.findViewById(R.id.recyclerViewSearchHistory);
       this.searchResultLayout = rootView.findViewById(R.id.layoutSearchResult);
       this.searchResultList = (ListView) rootView.findViewById(R.id.serversSearchResultList);
       this.searchEmptyLayout = rootView.findViewById(R.id.layoutSearchResultEmpty);
       // The shared login sync response must already be loaded before the view is created, or this
       // dereference fails.
       this.servers = FVNetClient.mResponseApiLoginSync.getServers();
       this.keywordInput.requestFocus();
       this.keywordInput.addTextChangedListener(new SimpleTextWatcher(1, this));
       this.clearButton.setOnClickListener(new SearchClickListener(this, 0));
       this.cancelButton.setOnClickListener(new SearchClickListener(this, 1));
       // The chips are built only while the keyword box is empty, which it still is here, so
       // non-empty lists show their section.
       setupQuickList(this.popularMarksLayout, FVNetClient.mResponseApiLoginSync.hotKeywords, this.popularMarksList);
       setupQuickList(this.searchHistoryLayout, AppSettings.searchHistory, this.searchHistoryList);
       // This must follow both setupQuickList calls, because it reads the visibilities they just
       // set.
       updateQuickSearchVisibility();
       // Results stay hidden until a search produces something to show.
       this.searchResultLayout.setVisibility(View.GONE);
       this.searchAdapter = new ServerSearchAdapter(this, this.servers);
       this.searchResultList.setItemsCanFocus(true);
       this.searchResultList.setAdapter(this.searchAdapter);
       // With text filtering enabled, the list filters through the adapter's Filter.
       this.searchResultList.setTextFilterEnabled(true);
       this.searchResultList.setOnScrollListener(new ScrollListener(1, this));
       return rootView;
    }

    @Override
    public final void onStop() {
        // The keyboard is hidden before the fragment stops so it does not stay open over the next
        // screen.
        KeyboardUtils.hideKeyboard(activity);
        // Reports a finished favourite request with no server. This is forwarded to
        // updateFavoriteIcons only if the result list and adapter exist.
        onFavoriteRequestDone(null, false);
        super.onStop();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // Focus was requested in onCreateView, so the keyboard opens on the keyword box once the
        // view exists.
        KeyboardUtils.showKeyboard(this.keywordInput);
    }

    // Configures the immersive status bar for this screen
    @Override
    public final void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.statusBarDarkFont(true);
        immersionBar.navigationBarColor(R.color.colorWhite);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.statusBarView(rootView.findViewById(R.id.statusBarView));
        immersionBar.init();
    }

    @Override
    public final void onReportsChanged(Map map) {
        ListView listView = this.searchResultList;
        // Both references stay null until onCreateView has run, so reports that arrive earlier are
        // dropped.
        if (listView != null && this.searchAdapter != null) {
            updatePingViews(listView, map);
        }
    }

    @Override
    public final void onPageHidden() {
        // Hot keywords are rebuilt only while the box is empty. Otherwise their section is hidden.
        setupQuickList(this.popularMarksLayout, FVNetClient.mResponseApiLoginSync.hotKeywords, this.popularMarksList);
        this.servers = FVNetClient.mResponseApiLoginSync.getServers();
        ServerSearchAdapter serverSearchAdapter = this.searchAdapter;
        if (serverSearchAdapter != null) {
            serverSearchAdapter.notifyDataSetChanged();
            // The keyword is trimmed before filtering, so "  jp " filters on "jp". A blank box
            // skips the filter and keeps the current results.
            String trim = this.keywordInput.getText().toString().trim();
            if (StringUtils.isNotEmpty(trim)) {
                this.searchAdapter.getFilter().filter(trim);
            }
        }
    }

    @Override
    public final void onFavoriteRequestDone(Server serverConfig, boolean inProgress) {
        ListView listView = this.searchResultList;
        // Uses the same guard as onReportsChanged, so favourite results that arrive before the
        // view is built are ignored.
        if (listView != null && this.searchAdapter != null) {
            updateFavoriteIcons(listView, serverConfig, inProgress);
        }
    }

    @Override
    public final void showResultEmpty() {
        // Exactly one of the list and the empty layout is visible after this call or
        // showResultList.
        this.searchResultList.setVisibility(View.GONE);
        this.searchEmptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showResultList() {
        this.searchEmptyLayout.setVisibility(View.GONE);
        this.searchResultList.setVisibility(View.VISIBLE);
    }

    // The whole quick-search area is hidden only when neither hot keywords nor search history are
    // shown.
    public final void updateQuickSearchVisibility() {
        // For example, hot keywords GONE and history GONE gives GONE, while history VISIBLE alone
        // gives VISIBLE.
        this.quickSearchLayout.setVisibility(this.popularMarksLayout.getVisibility() == View.GONE && this.searchHistoryLayout.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
    }

    // Shows the keyword chips only while no keyword has been typed
    public final void setupQuickList(View view, List list, RecyclerView recyclerView) {
        // A null or empty list, or any typed keyword, hides the section. Each pass that shows it
        // builds a new adapter and layout manager.
        if (list != null && !list.isEmpty() && this.keywordInput.length() == 0) {
            FlexboxMarksAdapter messageAdapter = new FlexboxMarksAdapter(list);
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(activity);
            // The chips wrap into rows from left to right and align to the start of each line.
            flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
            flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
            flexboxLayoutManager.setAlignItems(AlignItems.FLEX_START);
            recyclerView.setLayoutManager(flexboxLayoutManager);
            messageAdapter.setItemClickListener(new ItemCallback(12, this));
            recyclerView.setAdapter(messageAdapter);
            view.setVisibility(View.VISIBLE);
            return;
        }
        view.setVisibility(View.GONE);
    }
}

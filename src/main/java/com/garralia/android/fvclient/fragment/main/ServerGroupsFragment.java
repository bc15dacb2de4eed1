/*
 * Shows the server categories as an alphabetical list bucketed by initial letter, plus "recently
 * used" and "favorite" tabs that open a bottom-sheet drawer of servers. rebuildGroups reads the
 * login-sync response held by FVNetClient and refills recentGroups. It refreshes favoriteGroups
 * through onServersChanged, then flattens, sorts and buckets the categories into
 * groupedCategories, which the GroupAdapter and the letter rail read. findCurrentCategoryCode
 * searches those buckets for the category holding the selected server, so it only gives a result
 * after rebuildGroups has run. While a drawer is open, its list, adapter and count view sit in
 * fields so status, favorite and selection callbacks can update it.
 */
package com.garralia.android.fvclient.fragment.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.navigation.fragment.NavHostFragment;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.model.FVModelCategory;
import com.garralia.android.fvclient.view.FVLetterRail;
import com.garralia.android.fvcore.FVNetClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.config.AppConfig;
import app.items.LoginSync;
import app.items.Server;
import app.settings.AppSettings;
import app.settings.PersistedIdList;
import servers.adapters.ServersAdapter;
import unnamed.Analytics;
import unnamed.CategoryComparator;
import unnamed.GroupAdapter;
import unnamed.GroupItem;
import app.util.Logger;
import unnamed.RecordClickListener;
import unnamed.RefreshClickListener;
import unnamed.FavoriteListCallback;
import unnamed.RequestParams;
import app.util.CommonUtils;
import app.util.StringUtils;
import unnamed.ActionClickListener;
import unnamed.LayoutChangeListener;
import unnamed.ShowListener;
import unnamed.DismissListener;
import unnamed.TabClickListener;
import unnamed.LetterSelectListener;

public class ServerGroupsFragment extends BaseServersFragment {
    /**
     * favoriteRequestId equal to this value means no favorite-list request is tracked, and
     * rebuildGroups only starts a new request in that case.
     */
    public static final int NO_REQUEST = 0;
    public ListView groupsListView;
    public GroupAdapter groupAdapter;
    public ListView drawerListView;
    public ServersAdapter drawerAdapter;
    public BottomSheetDialog drawerDialog;
    public TextView drawerCountView;
    public boolean drawerShowsFavorites;
    /**
     * These lists and the set are final and are cleared and refilled in place, because
     * GroupAdapter and drawer adapters keep the references passed to them; replacing a list would
     * leave an adapter showing stale data.
     */
    public final ArrayList recentGroups = new ArrayList();
    public final ArrayList favoriteGroups = new ArrayList();
    /**
     * Each entry is a synthetic FVModelCategory whose mName is one initial letter and whose
     * mChildCategories are the categories under that letter.
     */
    public final ArrayList groupedCategories = new ArrayList();
    public final HashSet openGroupCodes = new HashSet();
    public View rootView;
    public View searchLayout;
    public TextView recentCountView;
    public TextView favoriteCountView;
    public FVLetterRail letterRail;

    /**
     * Wraps the count in brackets, e.g. 5 gives "[5]" and an empty list gives "[0]".
     */
    public static String formatCount(int count) {
        return "[" + count + "]";
    }

    /**
     * Upper-cases the first character of mCode and keeps it only if it falls in A–Z. A null
     * category, an empty code or a first character such as a digit or accented letter gives "#".
     * For example "jp" gives "J" and "1x" gives "#".
     */
    public static String getInitialLetter(FVModelCategory category) {
        String code = category == null ? null : category.mCode;
        if (StringUtils.isNotEmpty(code)) {
            char firstLetter = Character.toUpperCase(code.charAt(0));

            if (firstLetter >= 'A' && firstLetter <= 'Z') {
                return String.valueOf(firstLetter);
            }
        }
        return "#";
    }

    /**
     * Opens the nodes screen, passing the chosen category as its navigation argument.
     */
    public final void dispatchCategory(FVModelCategory category) {
        NavHostFragment.findNavController(this).navigate(ServerGroupsFragmentDirections.toServerNodesFragment(category));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_server_groups, container, false);
        searchLayout = rootView.findViewById(R.id.layoutSearch);
        groupsListView = rootView.findViewById(R.id.listViewGroups);
        letterRail = rootView.findViewById(R.id.letterRail);
        recentCountView = rootView.findViewById(R.id.textRecentCount);
        favoriteCountView = rootView.findViewById(R.id.textFavoriteCount);

        initTitleBar(rootView);

        searchLayout.setOnClickListener(new TabClickListener(this, 0));

        rootView.findViewById(R.id.layoutTabRecently).setOnClickListener(new TabClickListener(this, 1));

        rootView.findViewById(R.id.layoutTabFavorite).setOnClickListener(new TabClickListener(this, 2));

        // rebuildGroups has to run before the adapter is built and before findCurrentCategoryCode,
        // since both read groupedCategories; setupLetterRail comes after because it reads
        // groupAdapter.
        rebuildGroups();
        groupAdapter = new GroupAdapter(this, groupedCategories, openGroupCodes);
        groupAdapter.setFilter(findCurrentCategoryCode());
        groupsListView.setItemsCanFocus(true);
        groupsListView.setAdapter(groupAdapter);
        setupLetterRail();

        Bundle args = getArguments();
        // The tutorial flag is only checked when arguments exist; without them no tutorial is
        // scheduled.
        if (args != null) {
            if (ServersLevelOneFragmentArgs.fromBundle(args).getShowTutorial()) {
                // Show the tutorial once the list has been laid out
                groupsListView.addOnLayoutChangeListener(new LayoutChangeListener(1, this));
            }
        }

        statusFloating = rootView.findViewById(R.id.layoutStatusFloating);
        // The floating status layout is optional in the layout, hence the null check.
        if (statusFloating != null) {
            statusFloating.setOnActionClick(new ActionClickListener(this, 0));
        }
        View recentLayout = rootView.findViewById(R.id.layoutTabRecently);
        setupStatusAction(groupsListView, recentLayout, rootView.findViewById(R.id.buttonStatusAction));

        // D-pad focus wiring: up from either tab goes to search, and down from search goes to the
        // recently-used tab.
        recentLayout.setNextFocusUpId(R.id.layoutSearch);
        rootView.findViewById(R.id.layoutTabFavorite).setNextFocusUpId(R.id.layoutSearch);
        searchLayout.setNextFocusDownId(R.id.layoutTabRecently);
        return rootView;
    }

    public final void showDrawer(boolean showFavorites) {
        // Returning while a drawer is showing keeps a second tap from stacking another dialog and
        // overwriting the drawer fields.
        if (drawerDialog != null && drawerDialog.isShowing()) {
            return;
        }

        String eventName = showFavorites ? "Click_FavoritesGroup" : "Click_RecentlyUsedGroup";
        Analytics.instance.logEvent(eventName, null);

        ArrayList sourceServers = showFavorites ? favoriteGroups : recentGroups;

        // The drawer and its refresh button share this copy, so clearing or refilling
        // favoriteGroups or recentGroups afterwards does not change it. A favorites drawer's
        // adapter reads favoriteGroups itself, so its rows follow onServersChanged.
        ArrayList serverList = new ArrayList(sourceServers);

        View dialogView;
        ImageView headerIcon;
        TextView headerTitle;
        TextView countLabel;
        ListView serverListView;
        TextView emptyLabel;
        ServersAdapter adapter;
        BottomSheetDialog drawer;

        drawer = new BottomSheetDialog(activity);
        drawer.setCancelable(true);
        drawer.setCanceledOnTouchOutside(true);

        LayoutInflater layoutInflater = getLayoutInflater();

        dialogView = layoutInflater.inflate(R.layout.dialog_server_drawer, null);

        headerIcon = dialogView.findViewById(R.id.imageDrawerIcon);
        headerTitle = dialogView.findViewById(R.id.textDrawerTitle);
        countLabel = dialogView.findViewById(R.id.textDrawerCount);
        serverListView = dialogView.findViewById(R.id.listDrawerServers);
        emptyLabel = dialogView.findViewById(R.id.textDrawerEmpty);

        headerIcon.setImageResource(showFavorites ? R.drawable.ic_drawer_favorite : R.drawable.ic_drawer_recently);
        headerTitle.setText(showFavorites ? R.string.text_my_favorite : R.string.text_server_group_title_recently_used);
        // The count reflects the copy at opening; for a favorites drawer onServersChanged rewrites
        // it later.
        countLabel.setText(formatCount(serverList.size()));
        emptyLabel.setText(
                showFavorites ? R.string.text_server_favorites_is_empty : R.string.text_server_recently_used_is_empty);

        adapter = new ServersAdapter(this, showFavorites ? favoriteGroups : serverList);
        serverListView.setItemsCanFocus(true);
        serverListView.setAdapter(adapter);
        serverListView.setNestedScrollingEnabled(true);
        // Keep the last items clear of the navigation bar
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
        // Adds the navigation-bar bottom inset to the existing bottom padding; with no insets
        // available nothing is added. The view is freshly inflated on each call, so the padding
        // does not accumulate.
        serverListView.setPadding(
                serverListView.getPaddingLeft(), serverListView.getPaddingTop(), serverListView.getPaddingRight(),
                serverListView.getPaddingBottom() + (insets == null ? 0 : insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom));

        // An empty list swaps the list for the empty-state label, e.g. no favorites yet shows the
        // favorites-empty text.
        if (serverList.isEmpty()) {
            emptyLabel.setVisibility(View.VISIBLE);
            serverListView.setVisibility(View.GONE);
        } else {
            emptyLabel.setVisibility(View.GONE);
            serverListView.setVisibility(View.VISIBLE);
        }

        dialogView.findViewById(R.id.buttonDrawerRefresh)
                .setOnClickListener(new RefreshClickListener(this, serverList));

        dialogView.findViewById(R.id.buttonDrawerHelp)
                .setOnClickListener(new RecordClickListener(1));

        // Keeping these lets the status, favorite and selection callbacks update the open drawer.
        // drawerShowsFavorites decides whether onServersChanged rewrites the drawer's count.
        drawerDialog = drawer;
        drawerListView = serverListView;
        drawerAdapter = adapter;
        drawerCountView = countLabel;
        drawerShowsFavorites = showFavorites;

        drawer.setOnDismissListener(new DismissListener(this, drawer));
        drawer.setContentView(dialogView);
        if (drawer.getWindow() != null) {
            // The window background is transparent, so only the inflated layout is drawn.
            drawer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        drawer.setOnShowListener(new ShowListener(this, drawer));
        drawer.show();

        // Apply the immersive bar settings to the dialog window
        ImmersionBar.with(activity, drawer).fullScreen(true).transparentStatusBar().fitsSystemWindows(true)
                .navigationBarDarkIcon(true).init();
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (drawer.getWindow() != null)) {
            drawer.getWindow().setStatusBarContrastEnforced(false);
        }
        // Pings the servers from the copy taken when the drawer opened.
        pingNewServers(serverList);
    }

    @Override
    public final void onDestroy() {
        // Cancels the tracked favorite-list request so the FavoriteListCallback holding this
        // fragment is not left pending after destruction.
        FVNetClient.Instance().httpRequestCancel(favoriteRequestId);
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        // The drawer is a dialog on the activity window, so it is closed here rather than left
        // over a fragment that is no longer shown.
        if (drawerDialog != null && drawerDialog.isShowing()) {
            drawerDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public final void onReportsChanged(Map statusMap) {
        // Ping results go to both the group list and, when one has been opened, the drawer list.
        if (groupsListView != null && groupAdapter != null) {
            updatePingViews(groupsListView, statusMap);
        }

        if (drawerListView != null && drawerAdapter != null) {
            updatePingViews(drawerListView, statusMap);
        }
    }

    @Override
    public final void onPageVisible() {
        refreshStatus();
        if (groupsListView != null && groupAdapter != null) {

            // Recomputes the filter because the selected server may have changed while the page
            // was hidden.
            String categoryCode = findCurrentCategoryCode();
            groupAdapter.setFilter(categoryCode);
            ArrayList items = groupAdapter.items;

            boolean codeEmpty = StringUtils.isEmpty(categoryCode);
            // Stays -1 when there is no selected category code or no row matches. Otherwise it is
            // the index of the first type-1 row whose category code matches, e.g. rows [header,
            // cat "au", cat "ca"] with code "ca" give 2.
            int selectedIndex = -1;
            if (!codeEmpty) {
                for (int index = 0; index < items.size(); index++) {
                    GroupItem item = (GroupItem) items.get(index);
                    if (item.type == 1) {
                        FVModelCategory category = item.category;
                        if (category != null && StringUtils.equals(categoryCode, category.mCode)) {
                            selectedIndex = index;
                            break;
                        }
                    }
                }
            }
            selectPosition(groupsListView, selectedIndex);
        }

        if (drawerListView != null && drawerAdapter != null) {

            // The drawer selection follows the selected server id, looked up by the drawer
            // adapter.
            selectPosition(drawerListView, drawerAdapter.findPosition(AppSettings.selectedServerId));
        }
    }

    @Override
    public final void onPageHidden() {
        // Rebuilds while hidden so the next showing has fresh data. notifyDataSetChanged is needed
        // because groupedCategories was changed in place, and the letter rail is reset to match
        // the new buckets.
        rebuildGroups();
        if (groupAdapter != null) {
            groupAdapter.setFilter(findCurrentCategoryCode());
            groupAdapter.notifyDataSetChanged();
        }
        setupLetterRail();
    }

    @Override
    public final void onServersChanged() {
        // Clears first, so when favoriteServerIds is null the list stays empty and the counts read
        // "[0]".
        favoriteGroups.clear();

        PersistedIdList repository = AppSettings.favoriteServerIds;
        if (repository != null) {
            List servers = repository.resolve(FVNetClient.mResponseApiLoginSync);
            favoriteGroups.addAll(servers);
        }

        if (drawerAdapter != null) {
            // Also refreshes a recently-used drawer, whose adapter reads its own copy, so that
            // case only redraws.
            drawerAdapter.notifyDataSetChanged();
        }
        if (favoriteCountView != null) {
            String formattedCount = formatCount(favoriteGroups.size());
            favoriteCountView.setText(formattedCount);
        }
        // Only a favorites drawer's count follows favoriteGroups; a recently-used drawer keeps the
        // count of its copy.
        if (drawerCountView != null && drawerShowsFavorites) {
            String formattedCount = formatCount(favoriteGroups.size());
            drawerCountView.setText(formattedCount);
        }
    }

    @Override
    public final void onFavoriteRequestDone(Server server, boolean inProgress) {
        // Only the drawer's favorite icons are updated here, and only while a drawer has been
        // opened.
        if (drawerListView != null && drawerAdapter != null) {
            updateFavoriteIcons(drawerListView, server, inProgress);
        }
    }

    public final void setupLetterRail() {
        ArrayList<String> letters = new ArrayList<>();
        // Takes the name of each group in the adapter and skips null groups or empty names;
        // groupAdapter must already exist or this throws.
        for (FVModelCategory letterGroup : (List<FVModelCategory>) groupAdapter.groups) {
            if (letterGroup != null && StringUtils.isNotEmpty(letterGroup.mName)) {
                letters.add(letterGroup.mName);
            }
        }
        letterRail.setLetters(letters);
        // The selection listener is replaced each time the letters are set.
        letterRail.setOnLetterSelectedListener(new LetterSelectListener(14, this));
    }

    /**
     * Returns the code of the first category, in bucket order, whose mServerIds contains the
     * selected server id. If a server sits in two categories, the earlier one wins. Returns null
     * when nothing is selected or no category matches.
     */
    public final String findCurrentCategoryCode() {
        String currentServerId = AppSettings.selectedServerId;

        if (!StringUtils.isEmpty(currentServerId)) {
            Iterator letterIter = groupedCategories.iterator();

            while (letterIter.hasNext()) {
                FVModelCategory letterGroup = (FVModelCategory) letterIter.next();
                Iterator categoryIter = letterGroup.mChildCategories.iterator();

                while (categoryIter.hasNext()) {
                    FVModelCategory category = (FVModelCategory) categoryIter.next();
                    if (category != null && category.mServerIds != null && category.mServerIds.contains(currentServerId)) {
                        return category.mCode;
                    }
                }
            }
        }
        return null;
    }

    public final void rebuildGroups() {
        LoginSync loginSync = FVNetClient.mResponseApiLoginSync;

        recentGroups.clear();

        PersistedIdList recentIds = AppSettings.recentServerIds;
        if (recentIds != null) {
            List servers = recentIds.resolve(loginSync);
            recentGroups.addAll(servers);
        }

        // Called here so favoriteGroups is current before the counts at the end are written.
        onServersChanged();
        // Load the favorite servers from the server when logged in
        if (loginSync.useCount == 1) {
            // A tracked request id means a load is still pending, so a repeat call does not send a
            // duplicate.
            if (favoriteRequestId != NO_REQUEST) {
                Logger.debug("Ignore Load Favorite Servers request");
            } else {
                RequestParams params = new RequestParams(AppConfig.baseParams);
                params.add(FVNetClient.mResponseApiLoginSync.loginToken, "_client_login");
                params.add(FVNetClient.mResponseApiLoginSync.userName, "username");
                params.add("ClientApiUser/UserVpnServerFavoriteList", "cmd");
                // The returned id is kept so later calls skip while it is pending and onDestroy
                // can cancel it.
                favoriteRequestId = FVNetClient.Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(params), new FavoriteListCallback(this));
            }
        }

        // Cleared in place so GroupAdapter, which holds this list, sees the rebuilt buckets.
        groupedCategories.clear();

        List categories = FVNetClient.mResponseApiLoginSync.servers;
        ArrayList allCategories = new ArrayList();
        if (categories != null) {
            Iterator iter = categories.iterator();

            while (iter.hasNext()) {
                FVModelCategory category = (FVModelCategory) iter.next();
                // Flattening: a top-level category without children is kept as is, and one with
                // children is replaced by those children. For example [A, B{B1, B2}] becomes [A,
                // B1, B2], and B itself is dropped.
                if (category.mChildCategories == null || category.mChildCategories.isEmpty()) {
                    allCategories.add(category);
                    continue;
                }
                allCategories.addAll(category.mChildCategories);
            }
        }

        // Group the sorted categories under their initial letter
        Collections.sort(allCategories, new CategoryComparator(this));
        // A new bucket starts whenever an item's letter differs from the previous item's, so only
        // consecutive items share one. Sorted codes "au", "ca", "cn" give A:[au] and C:[ca, cn].
        FVModelCategory currentGroup = null;
        Iterator iter = allCategories.iterator();

        while (iter.hasNext()) {
            FVModelCategory item = (FVModelCategory) iter.next();
            String letter = getInitialLetter(item);
            if (currentGroup == null || !currentGroup.mName.equals(letter)) {
                currentGroup = new FVModelCategory();
                currentGroup.mName = letter;
                currentGroup.mChildCategories = new ArrayList();
                groupedCategories.add(currentGroup);
            }
            currentGroup.mChildCategories.add(item);
        }
        // Both tab counts are written after the lists are refilled, e.g. three recent servers show
        // "[3]".
        recentCountView.setText(formatCount(recentGroups.size()));
        favoriteCountView.setText(formatCount(favoriteGroups.size()));
    }
}

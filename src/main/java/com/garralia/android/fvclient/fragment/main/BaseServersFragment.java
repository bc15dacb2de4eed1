/*
 * Shared base for the server list screens. It asks the web API to match a server for a region,
 * toggles favorites, refreshes ping and favorite marks on visible rows, and starts a connection by
 * resetting the main navigation graph. startMatchServer sends the match request and stores its id
 * in matchRequestId. MatchResponseCallback clears that id and hands the reply to
 * handleMatchResponse, which connects the matched server or falls back to a ready server of the
 * category, picked in shuffled order. A favorite change goes to the web only when useCount is 1,
 * with one pending request per server tracked in favoriteRequests; otherwise it is stored locally
 * at once. onStart registers for ping reports, and onStop cancels the pending favorite and match
 * requests and unregisters.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.model.FVModelCategory;
import com.garralia.android.fvclient.view.FVStatusFloating;
import com.garralia.android.fvclient.vpn.FVConnectionState;
import com.garralia.android.fvclient.widget.FVAppWidgetProvider;
import com.garralia.android.fvcore.FVNetClient;
import com.garralia.android.fvcore.FVPingManager;

import app.config.AppConfig;

import app.items.LoginSync;
import app.items.Server;

import servers.adapters.ServerRowHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.settings.AppSettings;

import unnamed.Analytics;
import app.ui.PremiumDialog;

import unnamed.ConnectionUtil;

import app.util.CommonUtils;
import app.util.Logger;
import app.util.MessageDialog;
import app.util.StringUtils;

import org.json.JSONObject;

import unnamed.BaseFragment;
import unnamed.KeyboardUtils;

/**
 * Ping report changes arrive through onReportsChanged, which does nothing here, so subclasses
 * override it to redraw their rows.
 */
public class BaseServersFragment extends BaseFragment implements FVPingManager.PingReportListener {
    /**
     * A single ping manager is shared by all instances, because the field is static and is set
     * when the class loads.
     */
    private static FVPingManager pingManager = FVPingManager.Instance();

    /**
     * Id of the match request in flight, or 0 when there is none. startMatchServer ignores new
     * matches while it is nonzero, and MatchResponseCallback resets it.
     */
    int matchRequestId;
    /**
     * Maps a Server object to the id of its pending favorite request. A second toggle on the same
     * server is ignored until the reply removes the entry, and onStop cancels and clears them all.
     */
    private Map favoriteRequests = new HashMap();
    /**
     * Nonzero while a favorites list request is in flight; its callback sets it back to 0.
     */
    public int favoriteRequestId;
    /**
     * The floating connection status of screens whose layout has one. refreshStatus keeps it
     * current.
     */
    public FVStatusFloating statusFloating;
    /**
     * Timers of the ping refresh buttons. The screen cancels them when it is destroyed.
     */
    public List timers = new ArrayList();

    /**
     * Closes the progress dialog, then connects the server the web picked if it is cached and
     * ready. A failure that carries an Error text shows that text and stops: a premium prompt when
     * PopupType is NeedPay, a tips dialog otherwise. Any other outcome falls back to
     * tryServersInCategory unless the request was canceled.
     */
    final void handleMatchResponse(MessageDialog dialog, FVNetClient.ResponseInfo responseInfo, FVModelCategory category) {
        if (dialog != null) {
            dialog.dismiss();
        }

        // A null reply only closes the dialog, and no fallback is tried.
        if (responseInfo == null) {
            return;
        }

        JSONObject response = CommonUtils.parseJsonObject(responseInfo.getResponseString());
        if (responseInfo.isOverSucceeded() && null != response) {
            if (StringUtils.equalsIgnoreCase(response.optString("Result"), "Success")) {
                Logger.info("matchServerFromWeb success");
                JSONObject data = response.optJSONObject("Data");
                if (data != null) {
                    String serverId = data.optString("VpnServerId");
                    Server server = FVNetClient.mResponseApiLoginSync.getCachedServer(serverId);
                    if (isServerReady(server)) {
                        connectServer(server.id);
                        return;
                    }
                }
            } else {
                String errorMessage = response.optString("Error");
                if (StringUtils.isNotEmpty(errorMessage)) {
                    Logger.error("matchServerFromWeb failed, %s", errorMessage);
                    String popupType = response.optString("PopupType");
                    if (StringUtils.equalsIgnoreCase(popupType, "NeedPay")) {
                        // Splits on the full-width comma and keeps the first part when there are
                        // several. For example "A，B" gives "A", while a message without that comma
                        // is passed whole.
                        String[] messages = errorMessage.split("，");
                        String errorCodeMessage = messages.length > 1 ? messages[0] : errorMessage;
                        PremiumDialog.showPremiumDialog(activity, errorCodeMessage);
                    } else {
                        MessageDialog.create().setTitleRes(AppResources.string.title_tips).setMessage(errorMessage)
                                .setPositiveRes(AppResources.string.action_got_it, null).show();
                    }
                    return;
                }
            }
        } else {
            Logger.error("matchServerFromWeb isOverSucceeded = Failed");
        }

        // Reached on a failed or unparsable reply, on a success whose server is missing or not
        // ready, or on an error with no text. Cancelling the progress dialog cancels the request,
        // so that case does not fall back.
        if (category != null && responseInfo.overError != FVNetClient.OverError.Canceled) {
            tryServersInCategory(category);
        }
    }

    /**
     * Saves the flag in settings, then lets subclasses redraw the list and the ping views. A null
     * map is what updatePingViews treats as every row.
     */
    private void applyFavoriteLocal(Server server, boolean isFavorite) {
        if (isFavorite) {
            AppSettings.favoriteServerIds.append(server.id);
        } else {
            AppSettings.favoriteServerIds.remove(server.id);
        }
        onServersChanged();
        onReportsChanged(null);
    }

    /**
     * Sends the change to the web and applies it locally only when the reply's Result is Success.
     * Failures other than a cancel show a toast. onFavoriteRequestDone is called with true before
     * sending and with false after the reply, so subclasses can show and hide a row's progress
     * mark.
     */
    private void syncFavoriteToWeb(Server server, boolean isFavorite) {
        // A pending request for this server turns the new toggle into a no-op.
        Integer compareRequestId = (Integer) favoriteRequests.get(server);
        if (compareRequestId != null && compareRequestId != 0) {
            Logger.info("Ignore upload server favorited request");
            return;
        }

        CommonUtils.ParamMap queryParams = CommonUtils.newParamMapFrom(AppConfig.params)
                .add("_client_login", FVNetClient.mResponseApiLoginSync.loginToken)
                .add("username", FVNetClient.mResponseApiLoginSync.userName)
                .add("cmd", "ClientApiUser/VpnServerFavorite")
                .add("Action", isFavorite ? "favorite" : "unfavorite")
                .add("ServerId", server.id);
        onFavoriteRequestDone(server, true);
        favoriteRequests.put(server, FVNetClient.Instance().appHttpRequestParams("/client.php",
                CommonUtils.buildQueryString(queryParams), new FVNetClient.ProgressCallback() {
                    @Override
                    public void onNetClientProgress(FVNetClient.ResponseInfo responseInfo) {
                        // Once onStop has cleared the map, late replies stop here.
                        if (favoriteRequests == null || favoriteRequests.size() == 0 ) {
                            return;
                        }
                        Integer compareRequestId = (Integer) favoriteRequests.get(server);
                        // Forgets the stored id only when the reply belongs to it, which frees the
                        // server for its next toggle.
                        if (responseInfo.isRequest(compareRequestId != null ? compareRequestId : 0)) {
                            favoriteRequests.remove(server);
                        }
                        JSONObject response = CommonUtils.parseJsonObject(responseInfo.getResponseString());
                        if (responseInfo.isOverSucceeded() && null != response) {
                            if (StringUtils.isEqual(response.optString("Result"), "Success")) {
                                applyFavoriteLocal(server, isFavorite);
                            } else {
                                Logger.error("uploadServerFavoritedToWeb result failed");
                                Toast.makeText(activity,
                                        AppResources.string.prompt_favorite_failed_please_try_again,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (responseInfo.overError != FVNetClient.OverError.Canceled){
                            Logger.error("uploadServerFavoritedToWeb failed");
                            Toast.makeText(activity, AppResources.string.prompt_favorite_failed_please_try_again,
                                    Toast.LENGTH_SHORT).show();
                        }

                        onFavoriteRequestDone(server, false);
                    }
        }));
    }

    /**
     * A server is ready when it is cached, its status is "ok" and firstFeatureMark is null. An
     * "ok" server with any firstFeatureMark set is skipped.
     */
    private boolean isServerReady(Server server) {
        if (null != server && "ok".equals(server.status)) {
            if ( server.firstFeatureMark == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shuffles the category's id list in place, so its order changes for every later reader, then
     * connects the first ready server. With no ready server, the dialog depends on membership:
     * Free gets a premium prompt, Trial with nothing left gets the trial-limit prompt, and every
     * other status gets a plain notice.
     */
    private void tryServersInCategory(FVModelCategory category) {
        Collections.shuffle(category.mServerIds);
        for (String serverId : category.mServerIds) {
            Server server = FVNetClient.mResponseApiLoginSync.getCachedServer(serverId);
            if (isServerReady(server)) {
                connectServer(server.id);
                return;
            }
        }

        // For Trial, the Fly channel checks the allowed uses left and other channels check the
        // time left. A value of 0 on the checked one picks the trial-limit prompt.
        LoginSync responseSync = FVNetClient.mResponseApiLoginSync;
        if ("Free".equals(responseSync.membershipStatus)) {
            PremiumDialog.showPremiumDialogById(activity, AppResources.string.prompt_match_server_no_free_server_available);
        } else if ("Trial".equals(responseSync.membershipStatus)
                && 0 == (FVApp.isFlyChannel() ? responseSync.freeUsageAllowedLeft : responseSync.freeUsageTimeLeft)) {
            PremiumDialog.showPremiumDialogById(activity, AppResources.string.prompt_auth_limit_test_user);
        } else {
            MessageDialog.create().setTitleRes(AppResources.string.title_tips).setMessageRes(AppResources.string.prompt_match_server_no_server_available)
                    .setPositiveRes(AppResources.string.action_got_it, null).show();
        }
    }

    /**
     * Asks the web to pick a server for the category's location level and code. Only one match
     * runs at a time, and a category without a code only logs. The dialog's cancel action reads
     * matchRequestId when it runs, so it cancels the id assigned after the dialog was built.
     */
    public void startMatchServer(FVModelCategory category) {
        if (matchRequestId != 0) {
            Logger.info("Match server is requesting, ignore");
            return;
        }

        if (category != null && !StringUtils.isEmpty(category.mCode)) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("regionCode", category.mCode);
            Analytics.instance.logEvent("Click_MatchServers", eventMap);

            Logger.debug("matchServerFromWeb", "level = %d, code = %s", category.mLevel, category.mCode);

            final MessageDialog dialog = MessageDialog.createProgressWithRes(AppResources.string.prompt_matching, new Runnable() {
                @Override
                public void run() {
                    FVNetClient.Instance().httpRequestCancel(matchRequestId);
                }
            });
            CommonUtils.ParamMap queryParams = CommonUtils.newParamMapFrom(AppConfig.params)
                    .add("cmd", "ClientApiVpnServer/AutoMatch")
                    .add("LocationLevel", String.valueOf(category.mLevel))
                    .add("LocationCode", category.mCode)
                    .add("username", FVNetClient.mAccountName)
                    .add("_client_login", FVNetClient.mResponseApiLoginSync.loginToken);
            // The start time lets MatchResponseCallback keep the dialog up for at least one
            // second.
            long startTime = System.currentTimeMillis();
            matchRequestId = FVNetClient.Instance().appHttpRequestParams("/client.php",
                    CommonUtils.buildQueryString(queryParams), new MatchResponseCallback(this, startTime, dialog, category));
        } else {
            Logger.debug("matchServerFromWeb", "locCode isEmpty");
        }
    }

    /**
     * Pings only the servers whose current report has a negative pingResult, and passes
     * OUTDATE_SECONDS_DAY to the ping manager.
     */
    public void pingNewServers(List<Server> servers) {
        List<Server> pendingServers = new ArrayList<Server>();
        for (Server s : servers) {
            if (FVPingManager.Instance().getReport(s.id).pingResult < 0) {
                pendingServers.add(s);
            }
        }
        FVPingManager.Instance().pingServers(pendingServers, FVPingManager.OUTDATE_SECONDS_DAY);
    }

    /**
     * Hooks for subclasses; they do nothing here. The search adapter reports through
     * showResultEmpty and showResultList whether a filter found servers.
     */
    public void onServersChanged() {};
    /**
     * It is called with true before a favorite request and false after its reply. onStop calls it
     * with a null server to clear every row.
     */
    public void onFavoriteRequestDone(Server server, boolean inProgress) {};
    public void showResultEmpty() {};
    public void showResultList() {};

    /**
     * The cached servers of a category in the category's order. Ids without a cached server are
     * skipped.
     */
    public List<Server> getCategoryServers(FVModelCategory category) {
        List<Server> servers = new ArrayList<Server>();
        // A null id list gives an empty list.
        if (category.mServerIds != null) {
            for (String serverId : category.mServerIds) {
                Server server = FVNetClient.mResponseApiLoginSync.getCachedServer(serverId);
                if (server != null) {
                    servers.add(server);
                }
            }
        }
        return servers;
    }

    /**
     * Opens the server list of a category. Screens with a level below override it.
     */
    public void openCategory(FVModelCategory category) {
        NavHostFragment.findNavController(this).navigate(ServersLevelOneFragmentDirections.toServersFragment(category));
    }

    /**
     * Makes the layout's toolbar the action bar, with the back arrow.
     */
    public void initTitleBar(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            setupToolbar(toolbar);
            refreshMenu();
        }
    }

    /**
     * D-pad links of the floating status action: down from the list reaches it, and up from it
     * goes back to the list, or to topView while the list is empty.
     */
    public void setupStatusAction(ListView listView, View topView, View actionView) {
        if (actionView == null) {
            return;
        }
        listView.setNextFocusDownId(actionView.getId());
        actionView.setNextFocusUpId(listView.getCount() > 0 ? listView.getId() : topView.getId());
    }

    /**
     * Shows the connection state and the selected server on statusFloating. It is hidden while
     * disconnected.
     */
    public void refreshStatus() {
        if (statusFloating == null) {
            return;
        }
        FVConnectionState state = ConnectionUtil.manager.getConnectionState();
        Server server = FVNetClient.mResponseApiLoginSync.getCachedServer(AppSettings.selectedServerId);
        // A selected id without a cached server shows an empty title.
        statusFloating.setStatus(state.getStateString(getContext()), server == null ? "" : server.title);
        statusFloating.setVisibility(state.mState == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Scrolls the list to the row at position. A position of -1, meaning no row, changes nothing.
     */
    public void selectPosition(ListView listView, int position) {
        if (position >= 0 && position < listView.getCount()) {
            listView.setSelection(position);
        }
    }

    /**
     * Shows or hides the progress mark on the rows bound to server, or on every row when server is
     * null. It reads the holder from each child view's tag_holder tag, so only child views tagged
     * with a ServerRowHolder change.
     */
    public void updateFavoriteIcons(ListView listView, Server server, boolean inProgress) {
        ServerRowHolder holder;
        int count = listView.getCount();
        for (int i = 0; i <= count; ++i) {
            View v = listView.getChildAt(i);
            if (v != null) {
                Object object = v.getTag(AppResources.id.tag_holder);
                if (object instanceof ServerRowHolder) {
                    holder = (ServerRowHolder)object;
                    Server item = holder.server;
                    if (item != null && (server == null || StringUtils.isEqual(item.id, server.id))) {
                        holder.setProgressVisible(inProgress);
                    }
                }
            }
        }
    }

    @Override
    public void onReportsChanged(Map reports) {
    }

    /**
     * Rebinds on-screen rows with the latest report from the ping manager. A null map rebinds all
     * of them; otherwise only rows whose server id is a key of the map are rebound.
     */
    public void updatePingViews(ListView parent, Map reports) {
        Set<String> ids = reports != null ? reports.keySet() : null;

        ServerRowHolder holder;
        int visibleStart = parent.getFirstVisiblePosition();
        int visibleEnd = parent.getLastVisiblePosition();
        for (int i = visibleStart; i <= visibleEnd; ++i) {
            // Child views are counted from the first visible row. For example, with rows 5 to 8 on
            // screen, row 6 is child 1.
            View v = parent.getChildAt(i - visibleStart);
            if (null != v) {
                Object object = v.getTag(AppResources.id.tag_holder);
                if (object instanceof ServerRowHolder) {
                    holder = (ServerRowHolder)object;
                    Server item = holder.server;
                    if (item != null && (ids == null || ids.contains(item.id))) {
                        FVPingManager.PingReport newReport = FVPingManager.Instance().getReport(holder.server.id);
                        holder.bind(holder.server, newReport, holder.last);
                    }
                }
            }
        }
    }

    /**
     * Flips the current favorite state. When useCount is 1 the change waits for the web reply;
     * otherwise it is saved at once.
     */
    public void toggleFavorite(Server server) {
        boolean newFavouriteStatus = !AppSettings.favoriteServerIds.contains(server.id);
        if (FVNetClient.mResponseApiLoginSync.useCount == 1) {
            syncFavoriteToWeb(server, newFavouriteStatus);
        } else {
            applyFavoriteLocal(server, newFavouriteStatus);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        pingManager.addCallback(this);
        refreshStatus();

        // When nested in a parent fragment while already connected, it resets the main graph with
        // empty arguments. connectServer, by contrast, passes BundleKeyConnectServer.
        if (this.getParentFragment() != null) {
            if (ConnectionUtil.manager.isConnected()) {
                NavController navController = NavHostFragment.findNavController(this);
                navController.setGraph(AppResources.navigation.nav_main_graph, new Bundle());
            }
        }
    }

    @Override
    public void onStop() {
        // Clears the progress mark on every row before the pending favorite requests are dropped.
        onFavoriteRequestDone(null, false);
        for (Integer requestId : (Collection<Integer>)favoriteRequests.values()) {
            FVNetClient.Instance().httpRequestCancel(requestId);
        }
        favoriteRequests.clear();

        // Cancels the match request too, so its dialog callback is not left waiting on this
        // screen.
        FVNetClient.Instance().httpRequestCancel(matchRequestId);

        pingManager.removeCallback(this);

        super.onStop();
    }

    /**
     * Saves the chosen server, refreshes the app widget, and resets the main graph with
     * BundleKeyConnectServer set to true. Resetting the graph returns navigation to the graph's
     * start destination. Outside a parent fragment it does nothing.
     */
    public void connectServer(String serverId) {
        if (getParentFragment() == null) {
            return;
        }
        KeyboardUtils.hideKeyboard(activity);
        AppSettings.setSelectedServerId(serverId);
        FVAppWidgetProvider.refresh();

        NavController navController = NavHostFragment.findNavController(this);

        Bundle arg = new Bundle();
        arg.putBoolean("BundleKeyConnectServer", true);

        navController.setGraph(AppResources.navigation.nav_main_graph, arg);
    }
}

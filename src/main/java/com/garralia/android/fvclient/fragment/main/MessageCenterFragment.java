/*
 * Shows the user's message list with pull-to-refresh and load-more, and fetches the first page
 * from the server. onCreateView builds the views, binds the adapter to the messages list and
 * resets the unread count. onViewCreated then starts loadMessages, which sends the request and
 * keeps its id in requestId, and onDestroyView cancels that id. onResume clears the app's
 * notifications each time the page becomes visible.
 */
package com.garralia.android.fvclient.fragment.main;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.adapter.MessageListAdapter;
import com.garralia.android.fvcore.FVNetClient;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

import app.config.AppConfig;
import app.settings.AppSettings;
import unnamed.BaseFragment;
import unnamed.FragmentListener;
import unnamed.RequestParams;
import app.util.CommonUtils;
import unnamed.ResponseCallback;

public class MessageCenterFragment extends BaseFragment {
    // region fragment lifecycles
    public SmartRefreshLayout refreshLayout;
    public ClassicsHeader refreshHeader;
    public RecyclerView messageListView;
    public ClassicsFooter refreshFooter;
    public View emptyLayout;
    public ProgressBar progressIndicator;
    public ArrayList messages;
    public MessageListAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message_center, container, false);
        setupToolbar(root.findViewById(R.id.toolbar));
        refreshMenu();
        refreshLayout = root.findViewById(R.id.smartRefreshLayout);
        refreshHeader = root.findViewById(R.id.refreshHeader);
        messageListView = root.findViewById(R.id.messageListRecyclerView);
        refreshFooter = root.findViewById(R.id.refreshFooter);
        emptyLayout = root.findViewById(R.id.layoutEmpty);
        progressIndicator = root.findViewById(R.id.progressIndicator);
        // With a finish duration of 0, the header closes as soon as a refresh ends; the footer
        // gets the same setting below.
        refreshHeader.setFinishDuration(0);
        // 隐藏更新时间头部
        refreshHeader.setEnableLastTime(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        // Load-more fires on its own when the list is scrolled to the end, but not while the list
        // is shorter than the screen, so a short first page does not set it off at once.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshFooter.setFinishDuration(0);
        messageListView.setLayoutManager(new LinearLayoutManager(activity));
        refreshLayout.setOnRefreshListener(new FragmentListener(this, 0));
        refreshLayout.setOnLoadMoreListener(new FragmentListener(this, 1));
        messages = new ArrayList<>();
        // The adapter gets the same messages list that loadMessages clears, so both must be set up
        // here before any loading starts.
        adapter = new MessageListAdapter(messages);
        adapter.setItemClickListener(new FragmentListener(this, 2));
        messageListView.setAdapter(adapter);
        // Opening this page marks every message as read, and the count is saved under
        // "UnBrowsedMessageNum", so the message dot in MineFragment stays hidden.
        AppSettings.setUnBrowsedMessageNum(0);
        return root;
    }

    @Override
    public final void onDestroyView() {
        // This uses the id from the latest loadMessages call; if no request was ever sent, it is
        // still the int default of 0.
        FVNetClient.Instance().httpRequestCancel(requestId);
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        NotificationManager nf = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nf != null) {
            // cancelAll removes every notification this app has posted, and the null check covers
            // a missing notification service.
            nf.cancelAll();
        }
    }
    // endregion

    public int requestId;
    public boolean isLoadingMore;

    // region load data
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading starts here rather than in onCreateView because it needs progressIndicator and
        // messages, which onCreateView sets up first.
        loadMessages();
    }

    public final void loadMessages() {
        progressIndicator.setVisibility(View.VISIBLE);
        messages.clear();
        // Each add call passes the value before its name. The request asks for the
        // "ClientApiMessageCenter/GetNotificationList" command with 10 items per page, using the
        // login token and user name from the last login sync.
        RequestParams params = new RequestParams(AppConfig.baseParams);
        params.add(FVNetClient.mResponseApiLoginSync.loginToken, "_client_login");
        params.add(FVNetClient.mResponseApiLoginSync.userName, "username");
        params.add("ClientApiMessageCenter/GetNotificationList", "cmd");
        params.add(String.valueOf(10), "pageSize");
        FragmentListener async = new FragmentListener(this, 3);
        // The id is kept so that onDestroyView can cancel this request.
        requestId = FVNetClient.Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(params), new ResponseCallback(this, async));
    }
    // endregion
}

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
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvcore.FVNetClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;

import app.config.AppConfig;
import unnamed.AppPrefs;
import unnamed.BaseFragment;
import unnamed.FragmentListener;
import unnamed.MessageAdapter;
import unnamed.PrefHelper;
import unnamed.RefreshHolder;
import unnamed.RequestParams;
import app.util.CommonUtils;
import unnamed.ResponseCallback;

/**
 * Message list page. Opening it clears the unread-message count and loads the first page of
 * notifications.
 */
public class MessageCenterFragment extends BaseFragment {
    // region fragment lifecycles
    public SmartRefreshLayout refreshLayout;
    public ClassicsHeader refreshHeader;
    public RecyclerView messageListView;
    public ClassicsFooter refreshFooter;
    public View emptyLayout;
    public ProgressBar progressIndicator;
    public ArrayList messages;
    public MessageAdapter adapter;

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
        refreshHeader.m = 0;
        // 隐藏更新时间头部
        refreshHeader.v = false;
        refreshHeader.s.setVisibility(View.GONE);
        RefreshHolder kernel = refreshHeader.g;
        // The state is reset only when the header is attached, and only in the slot that holds
        // this header once that state has been notified.
        if (kernel != null) {
            SmartRefreshLayout layout = (SmartRefreshLayout) kernel.layout;
            if (refreshHeader.equals(layout.v0)) {
                if (layout.m0.notified) {
                    layout.m0 = layout.m0.reset();
                }
            } else if (refreshHeader.equals(layout.w0)) {
                if (layout.o0.notified) {
                    layout.o0 = layout.o0.reset();
                }
            }
        }
        refreshLayout.d0 = true;
        refreshLayout.B = true;
        refreshLayout.J = true;
        refreshLayout.V = true;
        refreshLayout.W = true;
        refreshLayout.Q = false;
        if (refreshLayout.x0 != null) {
            refreshLayout.x0.boundary.enabled = false;
        }
        refreshFooter.m = 0;
        messageListView.setLayoutManager(new LinearLayoutManager(activity));
        refreshLayout.e0 = new FragmentListener(this, 0);
        refreshLayout.f0 = new FragmentListener(this, 1);
        // B was set to true above, so this expression still yields true.
        refreshLayout.B = !(!refreshLayout.B && refreshLayout.d0);
        messages = new ArrayList<>();
        adapter = new MessageAdapter();
        // The adapter holds this same list instance, so clearing or filling messages changes what
        // the adapter shows.
        adapter.items = messages;
        adapter.listener = new FragmentListener(this, 2);
        messageListView.setAdapter(adapter);
        // Math.max(0, 0) is always 0. Opening this page marks every message as read, and the count
        // is saved under "UnBrowsedMessageNum", so the message dot in MineFragment stays hidden.
        AppPrefs.unreadMessageCount = Math.max(0, 0);
        PrefHelper.putInt(FVApp.instance, AppPrefs.prefs, "UnBrowsedMessageNum", AppPrefs.unreadMessageCount);
        return root;
    }

    @Override
    public final void D() {
        // Only the latest id from loadMessages is kept, so this cancels only the most recent
        // request.
        FVNetClient.Instance().httpRequestCancel(requestId);
        F = true;
    }

    @Override
    public final void K() {
        super.K();
        // cancelAll removes every notification this app has posted, not only message ones.
        NotificationManager nf = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nf != null) {
            nf.cancelAll();
        }
    }
    // endregion

    public int requestId;
    public boolean isLoadingMore;

    // region load data
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        loadMessages();
    }

    public final void loadMessages() {
        // Each call starts over. The list is emptied and only a first page of 10 is requested.
        progressIndicator.setVisibility(View.VISIBLE);
        messages.clear();
        // RequestParams.add takes the value first and the key second.
        RequestParams l = new RequestParams(AppConfig.baseParams);
        l.add(FVNetClient.mResponseApiLoginSync.clientLogin, "_client_login");
        l.add(FVNetClient.mResponseApiLoginSync.username, "username");
        l.add("ClientApiMessageCenter/GetNotificationList", "cmd");
        l.add(String.valueOf(10), "pageSize");
        FragmentListener async = new FragmentListener(this, 3);
        // The id is kept so that D() can cancel this request.
        requestId = FVNetClient.Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(l), new ResponseCallback(this, async));
    }
    // endregion
}

/*
 * Drives the message center's paged list through the shared state of MessageCenterFragment.
 * onLoadMore raises isLoadingMore, derives the next page number from the cards already held, and
 * sends a request whose answer reaches a fresh kind-3 listener through ResponseCallback.
 * onResponse reads and clears that flag, appends the new cards to messages, and then closes either
 * the pending refresh or the pending load-more. A refresh relies on loadMessages to empty messages
 * before its answer arrives, since onResponse only appends.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.adapter.MessageListAdapter;
import com.garralia.android.fvclient.fragment.main.MessageCenterFragment;
import com.garralia.android.fvclient.fragment.main.MessageCenterFragmentDirections;
import com.garralia.android.fvclient.model.FVMessageCard;
import com.garralia.android.fvcore.FVNetClient;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.AppConfig;
import app.util.CommonUtils;

/**
 * The message center's listeners, one per kind: 0 pull to refresh, 1 load the next page, 2 a tap
 * on a message (the card opens the message, a link in it opens the link), 3 the answer to a list
 * request.
 */
public final class FragmentListener implements OnRefreshListener, OnLoadMoreListener,
        MessageListAdapter.MessageItemClickListener {
    /**
     * Sent as pageSize, and also used to derive the page number and to spot the last page.
     */
    public static final int PAGE_SIZE = 10;

    public final MessageCenterFragment fragment;
    public final int kind;

    public FragmentListener(MessageCenterFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        fragment.loadMessages();
        // loadMessages has emptied the list the adapter shows.
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The next page follows the cards already listed, PAGE_SIZE per page.
        fragment.isLoadingMore = true;
        // Starts from AppConfig.baseParams; add takes the value first and the key second, and the
        // token and user name come from the last login sync.
        RequestParams params = new RequestParams(AppConfig.baseParams);
        params.add(FVNetClient.mResponseApiLoginSync.loginToken, "_client_login");
        params.add(FVNetClient.mResponseApiLoginSync.userName, "username");
        params.add("ClientApiMessageCenter/GetNotificationList", "cmd");
        params.add(String.valueOf(PAGE_SIZE), "pageSize");
        // Integer division: 0 cards asks for page 1, 10 or 19 cards ask for page 2, and 20 cards
        // ask for page 3.
        params.add(String.valueOf(fragment.messages.size() / PAGE_SIZE + 1), "page");
        // The request id is kept on the fragment, where FragmentListener does not reset it.
        fragment.requestId = FVNetClient.Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(params),
                new ResponseCallback(fragment, new FragmentListener(fragment, 3)));
    }

    @Override
    public void onMessageClick(View v, String url) {
        // A link inside the message wins; the card is opened only for a tap that carries no url.
        if (url != null) {
            FVApp.instance.openUrl(0, url);
            return;
        }
        // The tapped view may sit deep inside a row, so the row that contains it is found first; a
        // view outside any row yields NO_POSITION.
        RecyclerView list = fragment.messageListView;
        View row = list.findContainingItemView(v);
        int position = row == null ? RecyclerView.NO_POSITION : list.getChildAdapterPosition(row);
        // Skips the tap unless the position indexes a card that messages actually holds.
        if (position != RecyclerView.NO_POSITION && position < fragment.messages.size()) {
            FVMessageCard card = (FVMessageCard) fragment.messages.get(position);
            fragment.activity.navigateWithArgs(MessageCenterFragmentDirections.actionMessageContent(card, -1));
        }
    }

    /**
     * Takes the parsed answer of a list request, or null when the request failed.
     */
    public void onResponse(JSONObject json) {
        // The flag is read before it is cleared, so this answer knows which gesture to close, and
        // a failed request cannot leave the flag set.
        boolean loadingMore = fragment.isLoadingMore;
        fragment.isLoadingMore = false;
        fragment.progressIndicator.setVisibility(View.GONE);
        JSONArray data = json == null ? null : json.optJSONArray("Data");
        // A null answer or an answer without a Data array closes the pending gesture as failed and
        // leaves messages unchanged.
        if (data == null) {
            if (loadingMore) {
                fragment.refreshLayout.finishLoadMore(false);
            } else {
                fragment.refreshLayout.finishRefresh(false);
            }
        } else {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // Entries that are not objects are skipped, so a page can add fewer cards than
                // data.length().
                if (item == null) {
                    continue;
                }
                FVMessageCard card = new FVMessageCard();
                card.mId = item.optInt("Id");
                card.mNotificationTitle = item.optString("Title");
                card.mNotificationContent = item.optString("Content");
                card.mNotificationImage = item.optString("Image");
                card.mCreateTimestamp = item.optLong("CreateTime");
                fragment.messages.add(card);
            }
            fragment.adapter.notifyDataSetChanged();
            // A short page is the last one.
            boolean noMoreData = data.length() < PAGE_SIZE;
            // With PAGE_SIZE 10, a page of 10 calls finishLoadMore, and a page of 7 calls
            // finishLoadMoreWithNoMoreData, which ends further loading.
            if (loadingMore) {
                if (noMoreData) {
                    fragment.refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    fragment.refreshLayout.finishLoadMore();
                }
            } else {
                // After a refresh the no-more state is set either way, so a full first page turns
                // loading more back on after an earlier last page.
                fragment.refreshLayout.finishRefresh();
                fragment.refreshLayout.setNoMoreData(noMoreData);
            }
        }
        // Runs on both paths, so a first load that fails with no cards shows the empty layout.
        fragment.emptyLayout.setVisibility(fragment.messages.isEmpty() ? View.VISIBLE : View.GONE);
    }
}

/*
 * Shows the body of one message. It resolves the message id from the navigation arguments, asks
 * the server for the message HTML and renders it in a web view, falling back to a tappable failure
 * panel. onCreateView reads the arguments and binds the views, onViewCreated starts the request,
 * and onDestroyView cancels it. The requestId field is shared between the loader and its callback
 * so that only one request runs at a time. Tapping the failure panel reuses the same loader to
 * retry.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.model.FVMessageCard;
import com.garralia.android.fvclient.view.AppWebViewLayout;
import com.garralia.android.fvcore.FVNetClient;

import org.json.JSONObject;

import app.config.AppConfig;
import app.util.CommonUtils;
import app.util.Logger;
import app.util.StringUtils;

public class MessageContentFragment extends BaseMainFragment implements View.OnClickListener, AppWebViewLayout.UrlOverrideListener {

    /**
     * Shown in place of the web view after a failed load. It is also the click target for
     * retrying.
     */
    private View loadFailedView;

    private AppWebViewLayout webView;

    /**
     * Set only when the id argument is -1. Otherwise it stays null and the read flag is never
     * touched.
     */
    private FVMessageCard messageCard;

    private int messageId;

    /**
     * Zero means no request is pending. A nonzero value is the handle returned by the HTTP client,
     * and it is also what onDestroyView cancels.
     */
    private int requestId;

    private void loadMessageContent() {
        // Prevents duplicate requests, for example repeated taps on the failure panel while a load
        // is still running.
        if (requestId != 0) {
            Logger.debug("Message content html is requesting, ignore");
            return;
        }
        // Switches back to the web view before requesting, so a retry hides the failure panel.
        webView.setVisibility(View.VISIBLE);
        loadFailedView.setVisibility(View.GONE);
        // Adds the login token and user name from the stored login response to the base
        // parameters. That response must already be non-null here.
        final CommonUtils.ParamMap contentParams = CommonUtils.newParamMapFrom(AppConfig.baseParams)
                .add("_client_login", FVNetClient.mResponseApiLoginSync.loginToken)
                .add("username", FVNetClient.mResponseApiLoginSync.userName)
                .add("cmd", "ClientApiMessageCenter/GetMessageContent")
                .add("msgid", String.valueOf(messageId));
        requestId = FVNetClient.Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(contentParams), new FVNetClient.ProgressCallback() {
            @Override
            public void onNetClientProgress(FVNetClient.ResponseInfo info) {
                // Clears the pending handle only when the callback belongs to the current request,
                // which lets the next loadMessageContent call proceed.
                if (info.isRequest(requestId)) {
                    requestId = 0;
                }
                // Stops before touching views if the web view was never bound.
                if (webView == null) return;
                final JSONObject respJson = CommonUtils.parseJsonObject(info.getResponseString());
                // Success needs both a successful completion and a parseable JSON body. Even then,
                // an empty or missing "Content" is handled like a failure, and the server's Error
                // and ErrorMessage fields are logged.
                if (info.isOverSucceeded() && respJson != null) {
                    String html = respJson.optString("Content");
                    if (StringUtils.isNotEmpty(html)) {
                        webView.loadHtml(html);
                        if (messageCard != null) {
                            messageCard.mHaveRead = true; // 标记为已读
                        }
                    } else {
                        webView.setVisibility(View.GONE);
                        loadFailedView.setVisibility(View.VISIBLE);
                        Logger.debug("Get message content failed, error: %s, errorMessage: %s",
                                respJson.optString("Error"),
                                respJson.optString("ErrorMessage"));
                    }
                } else {
                    webView.setVisibility(View.GONE);
                    loadFailedView.setVisibility(View.VISIBLE);
                    Logger.debug("Get message content failed");
                }
            }
        });
    }

    @Override
    public boolean onOverrideUrlLoading(String url) {
        Logger.log(Log.DEBUG, "MessageContentFragment", "onWebViewOverrideUrlLoadingListener called without handler: " + url);
        // Only the exact paths "/purchase" and "/help" are handled here, and returning true
        // reports the URL as consumed. Anything else, including an empty or null URL, returns
        // false.
        if (StringUtils.isNotEmpty(url)) {
            switch (url) {
                case "/purchase":
                    activity.goPurchase();
                    return true;
                case "/help":
                    activity.navigateToDestination(R.id.action_global_helpFragment);
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // loadFailedView is the view that onCreateView registers with this listener, so this is
        // the retry path.
        if (view.getId() == R.id.layoutLoadFailed) {
            loadMessageContent();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            MessageContentFragmentArgs messageContentArgs = MessageContentFragmentArgs.fromBundle(args);
            // 优先 id, 其次 card
            messageId = messageContentArgs.getId();
            // -1 marks the id as absent, so the id is then taken from the card. With an id such as
            // 42, the card is never read.
            if (messageId == -1) {
                messageCard = messageContentArgs.getMessageCard();
                messageId = messageCard.mId;
            }
        }

        View view = inflater.inflate(R.layout.fragment_message_content, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        initActionBar();

        webView = (AppWebViewLayout) view.findViewById(R.id.messageDetailWebView);
        loadFailedView = view.findViewById(R.id.layoutLoadFailed);

        // Listeners are attached here, before onViewCreated triggers the first load.
        webView.setOnWebViewOverrideUrlLoadingListener(this);
        loadFailedView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending request, if any, when the view hierarchy goes away.
        FVNetClient.Instance().httpRequestCancel(requestId);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The load starts only after onCreateView has bound webView and loadFailedView, which
        // loadMessageContent uses directly.
        loadMessageContent();
    }
}

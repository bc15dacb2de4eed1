/*
 * Wraps a WebView in a FrameLayout together with a thin progress bar, an animated loading
 * indicator and an error panel with a refresh button, all inflated from one layout. loadUrl
 * installs the default chrome and view clients on its first call, then clears the cache and loads
 * the page. While a page loads, the view client hides the WebView and shows the indicator, and it
 * reveals the WebView on finish unless an error was recorded in _hasError. Links that are not http
 * or https are routed instead of loaded: "fvcallback" URLs go to the UrlLoadListener, and other
 * schemes go to an external ACTION_VIEW intent.
 */
package com.garralia.android.aijiasuclient.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.AppConfig;
import com.garralia.android.aijiasuclient.FVApp;
import com.garralia.android.aijiasuclient.R;
import com.garralia.android.util.DialogHelper;
import com.garralia.android.util.JsonUtils;
import app.util.Logger;
import app.util.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class AppWebViewLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Holds the URL last passed to loadUrl; the refresh button reloads it.
     */
    private String _url = "";
    /**
     * Set by showError and cleared at each page start, so onPageFinished does not reveal the
     * WebView over the error panel after a failure.
     */
    private boolean _hasError;

    private ProgressBar progressBar;
    private WebView webView;
    private ImageView progressIndicator;

    private AnimationDrawable progressAnimation;

    private LinearLayout errorLayout;
    private TextView errorText;
    private TextView btnRefresh;

    /**
     * May stay null, in which case fvcallback links are swallowed without action.
     */
    private UrlLoadListener _urlListener;
    /**
     * Both clients are created lazily by loadUrl.
     */
    private WebChromeClient _webChromeClient;
    private WebViewClient _webClient;

    // region Constructors
    public AppWebViewLayout(Context context) {
        this(context, null);
    }

    public AppWebViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public AppWebViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor nothing is inflated, so every view field stays null there.
        if (this.isInEditMode()) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.view_app_web_view_layout, this, true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.fvWebView);
        progressIndicator = (ImageView) findViewById(R.id.imageProgressIndicator);
        errorLayout = (LinearLayout) findViewById(R.id.layoutReceivedError);
        errorText = (TextView) findViewById(R.id.textReceivedError);
        btnRefresh = (TextView) findViewById(R.id.textRefresh);

        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, HTTP sub-resources on an HTTPS page are blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        FVApp.app.configureWebView(webView);
        // The indicator's background must be an AnimationDrawable; if it is null, showProgress and
        // hideProgress skip the animation.
        progressAnimation = (AnimationDrawable) progressIndicator.getBackground();

        errorText.setText(FVApp.appContext.getString(R.string.text_web_view_received_error, AppConfig.contactInfo));

        btnRefresh.setOnClickListener(this);
    }
    // endregion

    public void loadUrl(String url) {
        _url = url;
        // The clients are set only on the first call, and later calls reuse them.
        if (_webChromeClient == null) {
            _webChromeClient = getDefaultWebChromeClient();
            webView.setWebChromeClient(_webChromeClient);
        }
        if (_webClient == null) {
            _webClient = getDefaultWebViewClient();
            webView.setWebViewClient(_webClient);
        }
        // Passing true also deletes disk cache files, so each load fetches fresh content.
        webView.clearCache(true);
        webView.loadUrl(url);
    }

    private WebChromeClient getDefaultWebChromeClient() {
        return new WebChromeClient() {

            @Override
            public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
                hideProgress();
                DialogHelper.newBuilder()
                        .setMessage(message)
                        .setCancelButton(false, null)
                        .setCancelable(false)
                        .setOkButton(R.string.action_ok, new Runnable() {
                            @Override
                            public void run() {
                                result.confirm();
                            }
                        })
                        .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Returning false leaves confirm dialogs, and prompts below, to the WebView's
                // default handling; only the indicator is hidden.
                hideProgress();
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                hideProgress();
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The thin bar is hidden at 100 and otherwise shown with the current percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        };
    }

    private WebViewClient getDefaultWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page starts with no error, the panel and WebView hidden, and the
                // indicator running.
                _hasError = false;
                if (errorLayout.getVisibility() != GONE) {
                    errorLayout.setVisibility(GONE);
                }
                if (webView.getVisibility() != GONE) {
                    webView.setVisibility(GONE);
                }
                showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After an error, the error panel stays in place of the page.
                if (_hasError) {
                    return;
                }
                webView.setVisibility(VISIBLE);
                hideProgress();
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The legacy callback shows the error for every failure it reports.
                showError();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a main-frame failure replaces the page; failed sub-resources are ignored.
                if (request.isForMainFrame()) {
                    showError();
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Delegates to the string overload so both API levels route links the same way.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // isNetworkUrl is false for anything but http and https, so only those schemes
                // skip this branch.
                if (!URLUtil.isNetworkUrl(url)) {
                    Logger.debug("shouldOverrideUrlLoading: url=%s", url);
                    try {
                        URI uri = new URI(url);
                        String host = uri.getHost();
                        String schema = uri.getScheme();
                        String file = uri.getPath();
                        Logger.debug("shouldOverrideUrlLoading: schema=%s, host=%s, file=%s ...", schema, host, file);

                        if ("fvcallback".equals(schema)) {
                            Map<String, String> uriParams = JsonUtils.getQueryParams(uri);
                            for (Map.Entry<String, String> entry : uriParams.entrySet()) {
                                Logger.debug("shouldOverrideUrlLoading: param: %s=%s", entry.getKey(), entry.getValue());
                            }
                            if (_urlListener != null) {
                                // The listener's result decides whether the WebView skips the
                                // load; with no listener, control falls through to return true.
                                return _urlListener.handleUrl(host, file, uriParams);
                            }
                        } else {
                            // Non-callback schemes are handed to whatever app can view them from a browser
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector leaves resolution to the action,
                            // data and category alone.
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called
                            // from a context that is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                FVApp.app.startActivity(intent);
                            } catch (Exception e) {
                                // Reached when no installed app accepts the intent or the launch
                                // throws.
                                DialogHelper.showOpenFailed(url);
                            }
                            return true;
                        }
                    } catch (URISyntaxException e) {
                        // An unparseable URL is logged and still returns true below, so the
                        // WebView never loads it.
                        Logger.error("can not parse url " + url, e);
                    }
                    return true;
                }
                // An http(s) link marked with "_prefer_browser" opens outside the app; any other
                // one returns false and loads in this WebView.
                if (StringUtils.contains(url, "_prefer_browser")) {
                    FVApp.app.openInBrowser(url);
                    return true;
                }
                return false;
            }
        };
    }

    private void showError() {
        // The flag is set before anything else so that a later onPageFinished leaves the error
        // panel visible.
        _hasError = true;
        stopLoading();
        webView.setVisibility(GONE);
        hideProgress();
        errorLayout.setVisibility(VISIBLE);
    }

    private void showProgress() {
        progressIndicator.setVisibility(VISIBLE);
        if (progressAnimation != null && !progressAnimation.isRunning()) {
            progressAnimation.start();
        }
    }

    private void hideProgress() {
        if (progressAnimation != null && progressAnimation.isRunning()) {
            progressAnimation.stop();
        }
        progressIndicator.setVisibility(GONE);
    }

    public AppWebViewLayout setUrlListener(UrlLoadListener listener) {
        _urlListener = listener;
        return this;
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public String getCurrentUrl() {
        return webView.getUrl();
    }

    public void goBack() {
        webView.goBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textRefresh:
                // Reloads the URL given to loadUrl, not the page reached by later navigation, and
                // does not clear the cache first.
                webView.loadUrl(_url);
            default:
                break;
        }
    }

    public void reload() {
        webView.reload();
    }

    /**
     * Receives a fvcallback link split into host, path and query parameters; returning true stops
     * the WebView from loading it.
     */
    public interface UrlLoadListener {
        boolean handleUrl(String host, String file, Map<String, String> uriParams);
    }
}

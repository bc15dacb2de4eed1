/*
 * Wraps a WebView in a frame with a progress bar, a progress indicator and an error panel whose
 * refresh text reloads the page. loadInitialUrl and loadHtml install the default WebViewClient and
 * WebChromeClient on first use, reset urlHistory, and start loading; reload replays the last
 * history entry. The WebViewClient switches views between loading, shown and error states. It
 * replays the initial URL as a POST when postData is set, and routes callback, external and
 * browser-marked URLs away from the WebView. It adds a bearer token from the shared login response
 * to in-app loads. On older API levels it accepts an untrusted-issuer SSL error when the
 * certificate verifies against bundled certificates.
 */
package com.garralia.android.fvclient.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvcore.FVNetClient;

import app.config.AppConfig;
import app.util.CommonUtils;
import app.util.Logger;
import app.util.MessageDialog;
import app.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppWebViewLayout extends FrameLayout implements View.OnClickListener {
    /**
     * Given the path of an in-app navigation; returning true cancels the WebView's own load.
     */
    public interface UrlOverrideListener {
        boolean onOverrideUrlLoading(String path);
    }
    /**
     * Receives the host, path and query parameters of fvcallback: URLs, and its return value
     * becomes the result of shouldOverrideUrlLoading.
     */
    public interface FvCallbackListener {
        boolean onFvCallback(String host, String path, Map params);
    }

    /**
     * Used only by onShowFileChooser.
     */
    private Activity activity;
    private WebView webView;
    private TextView titleView;
    private TextView errorText;
    private TextView refreshButton;
    private LinearLayout errorLayout;
    private ProgressBar progressIndicator;
    /**
     * Holds URL strings, or the base64 HTML from loadHtml; the last entry is what reload loads.
     * loadInitialUrl and loadHtml reset it to a single entry.
     */
    private List urlHistory = new ArrayList();
    /**
     * Compared with each intercepted request URL to pick the one request that is sent as a POST
     * carrying postData.
     */
    private String initialUrl = "";
    /**
     * Filled from raw resources at construction; an SSL certificate is accepted when its signature
     * verifies against the public key of any entry.
     */
    private Set trustedCertificates = new HashSet<>();
    /**
     * True between onPageStarted and onPageFinished, and also before the first page; navigations
     * seen while it is true are not added to urlHistory.
     */
    private boolean loading = true;
    /**
     * Set by showErrorView and cleared on the next page start. It keeps onPageFinished from
     * revealing the WebView and onReceivedTitle from replacing the title.
     */
    private boolean showingError;
    private UrlOverrideListener overrideListener;
    private WebChromeClient chromeClient;
    private WebViewClient webViewClient;
    private FvCallbackListener callbackListener;
    private ProgressBar progressBar;
    /**
     * Set this before loadInitialUrl, because it is read when the initial request is intercepted.
     */
    private String postData;
    private String htmlData;

    public AppWebViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppWebViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Layout editor previews stop here, leaving every view field null.
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(context).inflate(AppResources.layout.view_app_web_view_layout, this, true);
        progressBar = findViewById(AppResources.id.progressBar);
        webView = findViewById(AppResources.id.fvWebView);
        progressIndicator = findViewById(AppResources.id.progressIndicator);
        errorLayout = findViewById(AppResources.id.layoutReceivedError);
        errorText = findViewById(AppResources.id.textReceivedError);
        refreshButton = findViewById(AppResources.id.textRefresh);
        // Certificates are loaded before any page starts, so SSL error handling can use them.
        loadTrustedRootCertificates();
        webView.getSettings().setJavaScriptEnabled(true);
        FVApp.instance.appendUserAgent(webView);
        errorText.setText(FVApp.appContext.getString(AppResources.string.text_web_view_received_error));
        refreshButton.setOnClickListener(this);
    }

    public AppWebViewLayout setCallbackListener( FvCallbackListener callbackListener ) {
        this.callbackListener = callbackListener;
        return this;
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.textRefresh) {
            reload();
        }
    }

    /**
     * showingError is set first so callbacks arriving after stopLoading, such as onPageFinished,
     * keep the WebView hidden.
     */
    private void showErrorView() {
        showingError = true;
        if (titleView != null) {
            titleView.setText(AppResources.string.product_name);
        }
        stopLoading();
        webView.setVisibility(GONE);
        hideProgressIndicator();
        errorLayout.setVisibility(VISIBLE);
    }

    private void showProgressIndicator() {
        progressIndicator.setVisibility(VISIBLE);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDomStorageEnabled(boolean enabled) {
        webView.getSettings().setDomStorageEnabled(enabled);
    }

    /**
     * Certificate.verify throws when the signature was not made with the given key. The first key
     * that verifies returns true, and an empty set returns false.
     */
    private boolean isTrustedCertificate(Certificate certificate) {
        for (Iterator iterator = trustedCertificates.iterator(); iterator.hasNext(); ) {
            Certificate trustedCert = (Certificate) iterator.next();
            PublicKey key = trustedCert.getPublicKey();
            try {
                certificate.verify(key);
                return true;
            }
            catch (Exception exception) {
                // not signed by this certificate, try the next one
            }
        }
        Logger.debug("ValidateCertificate failed");
        return false;
    }

    public void setOnWebViewOverrideUrlLoadingListener(UrlOverrideListener listener) {
        overrideListener = listener;
    }

    public void setPostData(String data) {
        postData = data;
    }

    /**
     * The DER bytes are taken from the certificate's saved-state Bundle and parsed again as X.509;
     * a missing entry or a parse failure yields null.
     */
    private Certificate toX509Certificate(SslCertificate certificate) {
        Bundle bundle = SslCertificate.saveState(certificate);
        byte[] bytes = bundle.getByteArray("x509-certificate");

        if (bytes == null) {
            return null;
        }
        else {
            try {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                return factory.generateCertificate(new ByteArrayInputStream(bytes));
            }
            catch (CertificateException exception) {
                return null;
            }
        }
    }
    /**
     * Creates the client installed on the first load. Page start hides both the WebView and the
     * error panel behind the progress indicator, and page finish reveals the WebView unless an
     * error was shown in the meantime.
     */
    private WebViewClient getDefaultWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView webview, String url) {
                loading = false;
                if (showingError) {
                    return;
                }
                webView.setVisibility(VISIBLE);
                hideProgressIndicator();
            }

            @Override
            public void onPageStarted(WebView webview, String url, Bitmap favicon) {
                loading = true;
                showingError = false;
                if (errorLayout.getVisibility() != GONE) {
                    errorLayout.setVisibility(GONE);
                }
                if (webView.getVisibility() != GONE) {
                    webView.setVisibility(GONE);
                }
                showProgressIndicator();
            }
            @Override
            public void onReceivedError(WebView v, int errorCode, String msg, String url) {
                showErrorView();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On API levels above 25, or when no bundled certificate verifies the presented
                // one, control passes to the default handler, which cancels the load.
                boolean validated = false;
                // only an unknown issuer may be accepted, never a wrong host or date
                if (error.hasError(SslError.SSL_UNTRUSTED) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
                        && !error.hasError(SslError.SSL_IDMISMATCH) && !error.hasError(SslError.SSL_EXPIRED)
                        && !error.hasError(SslError.SSL_NOTYETVALID) && !error.hasError(SslError.SSL_DATE_INVALID)) {
                    SslCertificate certificate = error.getCertificate();
                    Certificate x509Certificate = toX509Certificate(certificate);
                    if (x509Certificate != null) {
                        boolean isTrusted = isTrustedCertificate(x509Certificate);
                        if (isTrusted) {
                            validated = true;
                            handler.proceed();
                        }
                    }
                }
                if (!validated) {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView calls this off the UI thread. Only a request whose URL equals
                // initialUrl, with non-empty postData, is replayed here as a POST carrying the
                // WebView's headers, and this includes reloads of the initial URL. The response is
                // labelled text/html, with the charset taken from its Content-Type.
                String url = request.getUrl().toString();
                if(!StringUtils.isEmpty(postData) && StringUtils.equals(url, initialUrl)) {
                    HttpURLConnection conn = null;
                    try {
                        URL targetUrl = new URL(request.getUrl().toString());
                        conn = (HttpURLConnection) targetUrl.openConnection();
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        Map<String, String> headers = request.getRequestHeaders();
                        for(String key : headers.keySet()) {
                            // The connection negotiates and decodes compression itself.
                            if (!"Accept-Encoding".equalsIgnoreCase(key)) {
                                conn.setRequestProperty(key, headers.get(key));
                            }
                        }
                        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                        out.writeBytes(postData);
                        out.close();

                        return new WebResourceResponse("text/html", charsetOf(conn.getContentType()), conn.getInputStream());
                    } catch (Exception e) {
                        // fall back to the default handling
                        if (conn != null) {
                            // Any failure, including an error status that makes getInputStream
                            // throw, falls through so the WebView issues its own request for the
                            // URL.
                            conn.disconnect();
                        }
                    }
                }

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload delegates to the URL-string overload, so both API
                // levels share the routing below.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors from subresources are ignored; only a failed main document replaces the
                // page with the error panel.
                if (request.isForMainFrame()) {
                    showErrorView();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // Checks run in order: non-network schemes, then the _prefer_browser marker, then
                // the in-app URL prefixes; everything else opens through FVApp. Returning true
                // tells the WebView not to load the URL itself.
                Logger.debug("shouldOverrideUrlLoading: url=%s", url);
                URI uri = null;
                String host = null;
                String scheme = null;
                String path = null;
                try {
                    uri = new URI(url);
                    host = uri.getHost();
                    scheme = uri.getScheme();
                    path = uri.getPath();
                    Logger.debug("shouldOverrideUrlLoading: schema=%s, host=%s, file=%s ...", scheme, host, path);
                }
                catch(URISyntaxException e) {
                    Logger.error("can not parse url " + url, e);
                }

                // URLUtil.isNetworkUrl accepts only http and https, so any other scheme lands
                // here. An unparsable URL, or an fvcallback URL with no listener, is consumed
                // without any action.
                if (!URLUtil.isNetworkUrl(url)) {
                    if (uri!= null) {
                        if ("fvcallback".equals(scheme)) {
                            Map params = CommonUtils.parseQueryParams(uri);
                            Iterator iterator = params.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry entry = (Map.Entry) iterator.next();
                                Logger.debug("shouldOverrideUrlLoading: param: %s=%s", entry.getKey(), entry.getValue());
                            }
                            if (callbackListener != null) {
                                return callbackListener.onFvCallback(host, path, params);
                            }
                        }
                        else {
                            FVApp.instance.openUrl(0, url);
                        }
                    }

                    return true;
                }

                // Any URL containing this marker is handed to openUrl, even one under an in-app
                // prefix.
                if (StringUtils.contains(url, "_prefer_browser")) {
                    FVApp.instance.openUrl(0, url);
                    return true;
                }
                if (StringUtils.startsWith(url, AppConfig.webUrl) ||
                        StringUtils.startsWith(url, AppConfig.webUrl.replace("://www.", "://m.")) ||
                        StringUtils.startsWith(url, AppConfig.mobileUrl)) {
                    // A URL is recorded only after the current page has finished, and only when it
                    // differs from the last entry, so navigations during a load and repeats do not
                    // stack up.
                    if(!loading) {
                        if (!urlHistory.isEmpty() && !StringUtils.equals((CharSequence) urlHistory.get(urlHistory.size() - 1), url)) {
                            urlHistory.add(url);
                        }
                    }
                    if (overrideListener != null && StringUtils.isNotEmpty(path)) {
                        boolean overridden = overrideListener.onOverrideUrlLoading(path);
                        if (overridden) {
                            return true;
                        }
                    }
                    // With a login token the navigation is cancelled and restarted with an
                    // Authorization header. Without a token, false lets the WebView load the URL
                    // itself.
                    if (FVNetClient.mResponseApiLoginSync != null) {
                        String loginToken = FVNetClient.mResponseApiLoginSync.loginToken;
                        if (StringUtils.isNotEmpty(loginToken)) {
                            Map map = new HashMap();
                            map.put("Authorization", "Bearer " + loginToken);
                            webView.loadUrl(url, map);
                            return true;
                        }
                    }
                    return false;
                }
                else {
                    FVApp.instance.openUrl(0, url);
                    return true;
                }
            }
        };
    }

    private void hideProgressIndicator() {
        progressIndicator.setVisibility(GONE);
    }

    /**
     * Splits on ";" and matches the parameter name ignoring case, so text/html; charset="UTF-8"
     * yields UTF-8. Null means no charset was given.
     */
    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    return p.substring(8).replace("\"", "").trim();
                }
            }
        }
        return null;
    }

    /**
     * Parses three bundled certificates in order. An exception stops at that point, keeping those
     * already added, and the failure is only logged.
     */
    private void loadTrustedRootCertificates() {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            InputStream is = getResources().openRawResource(AppResources.raw.isrg_root_x1);
            Certificate isrgRootX1 = certFactory.generateCertificate(is);
            is.close();
            trustedCertificates.add(isrgRootX1);
            is = getResources().openRawResource(AppResources.raw.lets_encrypt_r10);
            Certificate letsEncryptR10 = certFactory.generateCertificate(is);
            is.close();
            trustedCertificates.add(letsEncryptR10);
            is = getResources().openRawResource(AppResources.raw.lets_encrypt_r11);
            Certificate letsEncryptR11 = certFactory.generateCertificate(is);
            is.close();
            trustedCertificates.add(letsEncryptR11);
        }
        catch (CertificateException | IOException e) {
            Logger.error("Exception with loadTrustedRootCertificates", e);
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * When the current URL carries a backTo query parameter, the history is scanned backwards for
     * the nearest earlier entry whose path equals it, and the view jumps straight there. With
     * currentIndex 4 and a match at index 1 the offset is 1 - 4 = -3. With no parameter or no
     * match it steps back once.
     */
    public void goBack() {
        String currentUrl = webView.getUrl();
        String backTo = null;
        if (currentUrl != null) {
            URI uri = null;
            try {
                uri = new URI(currentUrl);
            }
            catch (URISyntaxException e) {
                Logger.error("can not parse currentUrl " + currentUrl, e);
            }
            if (uri != null) {
                Map params = CommonUtils.parseQueryParams(uri);
                Iterator iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (StringUtils.equals((java.lang.CharSequence) entry.getKey(), "backTo")) {
                        backTo = (java.lang.String) entry.getValue();
                        break;
                    }
                }
                if (StringUtils.isNotEmpty(backTo)) {
                    // try to go back to a specific url exist in backForwardList
                    Logger.debug("WebView back to path: %s", backTo);
                    WebBackForwardList backForwardList = webView.copyBackForwardList();
                    int currentIndex = backForwardList.getCurrentIndex();
                    String historyUrl;
                    // i runs from currentIndex down to 1 and inspects entry i - 1, so the current
                    // entry is never matched.
                    for(int i = currentIndex; i > 0; --i) {
                        historyUrl = backForwardList.getItemAtIndex(i - 1).getUrl();
                        URI historyUri = null;
                        String historyPath = null;
                        try {
                            historyUri = new URI(historyUrl);
                            historyPath = historyUri.getPath();
                        }
                        catch (URISyntaxException e) {
                            // unparsable history entry, never matches
                        }

                        if (StringUtils.equals(historyPath, backTo)) {
                            webView.goBackOrForward(i - 1 - currentIndex);
                            return;
                        }
                    }
                }
            }
        }
        webView.goBack();
    }

    /**
     * Clients are created only on the first load and kept afterwards. The cache is cleared before
     * every initial load, and urlHistory restarts from this URL.
     */
    public void loadInitialUrl(String url) {
        if (webView == null) {
            return;
        }
        this.initialUrl = url;
        if (chromeClient == null) {
            this.chromeClient = getDefaultWebChromeClient();
            webView.setWebChromeClient(chromeClient);
        }
        if (webViewClient == null) {
            this.webViewClient = getDefaultWebViewClient();
            webView.setWebViewClient(webViewClient);
        }
        urlHistory.clear();
        urlHistory.add(url);
        webView.clearCache(true);

        loadUrlWithAuth(url);
    }

    /**
     * Shows an HTML document held in memory. It is kept base64-encoded in htmlData, which is how
     * reload recognizes it.
     */
    public void loadHtml(String html) {
        if (webView == null) {
            return;
        }
        if (chromeClient == null) {
            this.chromeClient = getDefaultWebChromeClient();
            webView.setWebChromeClient(chromeClient);
        }
        if (webViewClient == null) {
            this.webViewClient = getDefaultWebViewClient();
            webView.setWebViewClient(webViewClient);
        }
        // NO_WRAP keeps line breaks out of the base64 text passed to loadData.
        htmlData = Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        urlHistory.clear();
        urlHistory.add(htmlData);
        webView.loadData(htmlData, "text/html; charset=utf-8", "base64");
    }

    /**
     * The shared login response is read on each call, so a token obtained later applies to the
     * next load.
     */
    public void loadUrlWithAuth(String url) {
        if (FVNetClient.mResponseApiLoginSync == null || StringUtils.isEmpty(FVNetClient.mResponseApiLoginSync.loginToken)) {
            webView.loadUrl(url);
        }
        else {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + FVNetClient.mResponseApiLoginSync.loginToken);
            webView.loadUrl(url, map);
        }
    }

    /**
     * Both views are hidden before loading so the indicator shows even before onPageStarted. The
     * last history entry is loaded as stored HTML when it equals htmlData and as a URL otherwise;
     * an empty history falls back to initialUrl.
     */
    public void reload() {
        webView.clearCache(true);
        errorLayout.setVisibility(GONE);
        webView.setVisibility(GONE);
        showProgressIndicator();
        if(!urlHistory.isEmpty()) {
            String lastUrl = (String) urlHistory.get(urlHistory.size() - 1);
            if(StringUtils.equals(htmlData, lastUrl)) {
                webView.loadData(htmlData, "text/html; charset=utf-8", "base64");
                return;
            }
            loadUrlWithAuth(lastUrl);
        } else {
            loadUrlWithAuth(initialUrl);
        }
    }

    /**
     * Creates the chrome client installed on the first load.
     */
    private WebChromeClient getDefaultWebChromeClient() {
        return new WebChromeClient() {
            // Shows the alert in an app dialog that only OK can dismiss, and OK confirms the
            // result so the page's script continues. Returning true stops the WebView from showing
            // its own dialog.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                hideProgressIndicator();
                MessageDialog.create()
                        .setMessage(message)
                        .setCancelable(false, null)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveRes(AppResources.string.action_ok, new Runnable() {
                            public void run() {
                                result.confirm();
                            }
                        })
                        .show();
                return true;
            }

            // Returning false leaves confirm and prompt dialogs to the WebView's default handling.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                hideProgressIndicator();
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                hideProgressIndicator();
                return false;
            }

            // The bar shows progress 0 to 99 and is hidden at 100, separately from
            // progressIndicator, which follows page events.
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // While the error panel shows, the product name set by showErrorView is kept.
                if (titleView != null && !showingError) {
                    titleView.setText(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback callback, FileChooserParams params) {
                // Only a MainActivity passed to setActivity can open a chooser, and it takes over
                // the callback. Otherwise false is returned and the callback is not passed on.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openFileChooser(callback, params);
                    return true;
                }
                return false;
            }
        };
    }

}

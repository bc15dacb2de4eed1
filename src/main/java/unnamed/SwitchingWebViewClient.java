/*
 * Routes WebView callbacks to one of three behaviours chosen by the mode code, casting the shared
 * target to the host that mode expects. Mode 0 drives an app web layout, mode 1 a login activity,
 * and mode 2 a payment window reached through a container's controller; in string URL loading,
 * every mode other than 0 and 1 takes the payment path. In mode 0, page start and finish switch
 * between the loading and web views, errors show the error page, site URLs load with a bearer
 * token and are added to the layout's URL history, and a pending POST body is sent by hand. In
 * mode 2, callbacks lock the window, log timed events to its session and serve cached local files.
 * Anything a mode doesn't handle falls back to the WebViewClient defaults.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.fragment.AppWebViewFragment;
import com.garralia.android.fvclient.view.AppWebViewLayout;
import com.garralia.android.fvcore.FVNetClient;
import com.kwai.auth.login.kwailogin.h5login.KwaiH5LoginActivity;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class SwitchingWebViewClient extends WebViewClient {
    /**
     * The host for the current mode. Each branch casts it to the type it expects, so a mode paired
     * with the wrong target throws ClassCastException.
     */
    public final KeyEvent.Callback target;
    public final int mode;

    public SwitchingWebViewClient(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onPageFinished(WebView webView, String url){
        switch(mode) {
            case 0 :{
                AppWebViewLayout layout = (AppWebViewLayout)target;
                layout.mLoading = false;
                // The web view is revealed only when no error page is showing, so a failed load
                // keeps the error view in front after the page finishes.
                if (!layout.mShowErrorPage) {
                    layout.mWebView.setVisibility(View.VISIBLE);
                    layout.mLoadingView.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                H5WebContainer container = (H5WebContainer)target;
                H5PayWindow window = (H5PayWindow) container.controller;
                // Holds the window's lock, so session logging and progress updates don't
                // interleave with other code that synchronizes on the same window.
                synchronized (window) {
                    PaySession session = window.session;
                    String trimmed = H5Utils.trimUrl(url);
                    long elapsed = SystemClock.elapsedRealtime();
                    StringBuilder sb = new StringBuilder();
                    // The event value is elapsed-realtime milliseconds, a pipe and the trimmed
                    // URL, for example 12345|<trimmed url>.
                    sb.append(elapsed);
                    sb.append("|");
                    sb.append(trimmed);
                    EventRecorder.recordEvent(session, "biz", "h5ldd", sb.toString());
                    window.onLoadProgress();
                    View refreshButton = container.getRefreshButton();
                    refreshButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            default: super.onPageFinished(webView, url);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch(mode) {
            case 0: {
                AppWebViewLayout layout = (AppWebViewLayout)target;
                View ll = layout.mWebView;
                // Sets loading and clears the error flag before the views are hidden, so the next
                // onPageFinished reveals the web view unless an error arrives first.
                layout.mLoading = true;
                layout.mShowErrorPage = false;
                if (layout.mErrorView.getVisibility() != View.GONE) {
                    layout.mErrorView.setVisibility(View.GONE);
                }
                if (ll.getVisibility() != View.GONE) {
                    ll.setVisibility(View.GONE);
                }
                layout.mLoadingView.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                H5PayWindow window = (H5PayWindow) ((H5WebContainer) target).controller;
                synchronized (window) {
                    PaySession session = window.session;
                    String trimmed = H5Utils.trimUrl(url);
                    long elapsed = SystemClock.elapsedRealtime();
                    StringBuilder sb = new StringBuilder();
                    sb.append(elapsed);
                    sb.append("|");
                    sb.append(trimmed);
                    EventRecorder.recordEvent(session, "biz", "h5ld", sb.toString());
                    // Empty URLs and URLs ending in .apk are still logged but don't trigger the
                    // progress callback.
                    if (!TextUtils.isEmpty(url) && !url.endsWith(".apk")) {
                        window.onLoadProgress();
                    }
                }
                super.onPageFinished(webView, url);
                break;
            }
            default: {
                super.onPageStarted(webView, url, bitmap);
                break;
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (this.mode) {
            case 0: {
                ((AppWebViewLayout) target).showErrorPage();
            }
            break;
            case 2: {
            H5PayWindow window = ((H5PayWindow) ((H5WebContainer) target).controller);
                synchronized(window) {
                    window.webError = true;
                    EventRecorder.recordError(window.session, "net", "webError", "onReceivedError:" + errorCode + "|" + failingUrl);
                    ((H5WebContainer) target).getRefreshButton().setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
                break;
            }
            default: super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch(this.mode) {
            case 0:
            {
                // Only a main-frame failure replaces the page with the error view. Failed
                // subresources such as images or scripts leave the page as it is.
                if (request.isForMainFrame()) {
                    ((AppWebViewLayout) target).showErrorPage();
                }
                break;
            }
        default: super.onReceivedError(view, request, error);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch(this.mode) {
            case 0:
            {
                // Sends the request URL through the string overload, so both API paths share the
                // same mode 0 routing.
                return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        default:
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, final String url){
        // True means the WebView will not load the URL itself. A branch sets it to false when the
        // WebView should go on with the navigation.
        boolean rslt = true;
        switch (mode) {
            case 0: {
                AppWebViewLayout layout = (AppWebViewLayout)target;
                ArrayList urls = layout.mUrls;
                AppLog.debug("shouldOverrideUrlLoading: url=%s", url);
                String host = null;
                String schema = null;
                String path = null;
                URI uri = null;
                try {
                    // A malformed URL leaves uri, host, schema and path null. Later steps check
                    // uri or path before using them, so such a URL is consumed without any action.
                    uri = new URI(url);
                    host = uri.getHost();
                    schema = uri.getScheme();
                    // path is the command argument for fvcallback and the key passed to
                    // mPathHandler.
                    path = uri.getPath();
                    AppLog.debug("shouldOverrideUrlLoading: schema=%s, host=%s, file=%s ...", schema, host, path);
                } catch (URISyntaxException e) {
                    AppLog.error(StrUtil.concat("can not parse url ", url), e);
                }
                // For non-network schemes, the callback scheme becomes a command to the fragment
                // and any other parseable scheme goes to FVApp's openUrl. The URL is consumed
                // unless the fragment returns false.
                if (!URLUtil.isNetworkUrl(url)) {
                    if (uri != null) {
                        if ("fvcallback".equals(schema)) {
                            LinkedHashMap params = UriQueryParser.parse(uri);
                            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                                AppLog.debug("shouldOverrideUrlLoading: param: %s=%s", entry.getKey(), entry.getValue());
                            }
                            AppWebViewFragment fragment = layout.mFragment;
                            if (fragment != null) {
                                // The fragment's answer becomes the return value. With no fragment
                                // the URL is still consumed.
                                rslt = fragment.handleCommand(host, path, params);
                            }
                        } else {
                            FVApp.sInstance.openUrl(0, url);
                        }
                    }
                } else if (!TextMatch.contains(url, "_prefer_browser")) {
                    if (TextMatch.startsWith(url, SiteUrls.mainUrl) ||
                            TextMatch.startsWith(url, SiteUrls.mainUrl.replace("://www.", "://m.")) ||
                            TextMatch.startsWith(url, SiteUrls.backupUrl)) {
                        // The history grows only when no load is in progress, only when it already
                        // has an entry, and only when the URL differs from the last one, so
                        // repeats don't add duplicates.
                        if (!layout.mLoading && !urls.isEmpty()) {
                            String last = (String)urls.get(urls.size() - 1);
                            if (!TextMatch.isSame(last, url)) {
                                urls.add(url);
                            }
                        }
                        // A path handler that accepts a non-empty path consumes the URL. Otherwise
                        // the code below decides how the page loads.
                        if (layout.mPathHandler != null &&
                                TextMatch.isNotEmpty(path) &&
                                layout.mPathHandler.handle(path)) {
                            ;
                        } else {
                            // Without a non-empty login token, the WebView loads the URL itself.
                            // With one, the URL is loaded here with an Authorization: Bearer
                            // <token> header and consumed, so the WebView doesn't also load it
                            // without that header.
                            rslt = false;
                            LoginSyncConfig lr = FVNetClient.mResponseApiLoginSync;
                            if (lr != null) {
                                final String accesstoken = lr.accessToken;
                                if (TextMatch.isNotEmpty(accesstoken)) {
                                    HashMap heads = new HashMap();
                                    heads.put("Authorization", "Bearer " + accesstoken);
                                    layout.mWebView.loadUrl(url, heads);
                                    rslt = true;
                                }
                            }
                        }
                    } else {
                        FVApp.sInstance.openUrl(0, url);
                    }
                } else {
                    FVApp.sInstance.openUrl(0, url);
                }
                break;
            }
            case 1: {
                KwaiH5LoginActivity activity = (KwaiH5LoginActivity)target;
                // The result and close URLs are intercepted only when e is 1000. Otherwise, and
                // for all other URLs, the default handling decides.
                if (activity.e == 1000) {
                    if (url.trim().toLowerCase()
                            .startsWith((activity.getPackageName() + "://login/result").trim().toLowerCase())) {
                        // The result URL is handled on the UI thread. Breaking here keeps rslt
                        // true, so the WebView doesn't navigate to it.
                        activity.runOnUiThread(new UrlTask(this, url, 6, false));
                        break;
                    }
                    // The close URL sends the dispatcher a login response with error code -1, and
                    // the URL is consumed.
                    if (url.trim().toLowerCase().equals("kwai://opensdk/webview/close")) {
                        KwaiResultDispatcher dispatcher = KwaiResultDispatcher.getInstance();
                        KwaiResponse response = new KwaiLoginResponse();
                        response.errorCode = -1;
                        dispatcher.dispatch(response, activity);
                        break;
                    }
                }
                rslt = super.shouldOverrideUrlLoading(view, url);
                break;
            }
            default: {
                H5PayWindow window = ((H5PayWindow) ((H5WebContainer) target).controller);
                synchronized(window) {
                    if (!TextUtils.isEmpty(url)) {
                        Activity activity = window.activity;
                        // With no activity, the URL is consumed and nothing else happens.
                        if (activity == null) {
                            return rslt;
                        }
                        // Scheme handling in H5Utils comes first, and only URLs it declines reach
                        // the checks below. Every non-empty URL returns true from this branch.
                        if (!H5Utils.handleSchemeUrl(activity, url, window.session)) {
                            if (url.startsWith("alipayjsbridge://")) {
                                // Strips the 17-character bridge prefix and passes the rest of the
                                // URL to the window as a command.
                                window.handleBridgeCommand(url.substring(17));
                            } else if (TextUtils.equals(url, "sdklite://h5quit")) {
                                window.exit(false);
                            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                                // http and https pages go through the window's loader, not the
                                // WebView's own navigation.
                                window.urlLoader.load(url);
                            } else {
                                try {
                                    // Any other scheme is offered to other apps as a browsable
                                    // VIEW intent. A failure such as no matching activity is
                                    // logged to the session, not thrown, and nothing is logged
                                    // when there is no session.
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    Uri uri = Uri.parse(url);
                                    intent.setData(uri);
                                    activity.startActivity(intent);
                                } catch (Throwable th) {
                                    PaySession session = window.session;
                                    if (session != null) {
                                        ErrorLogger logger = session.logger;
                                        String tn = th.getClass().getSimpleName();
                                        String s = ErrorLogger.stackTraceOf(th);
                                        String category = "biz";
                                        logger.record(category, tn, s);
                                    }
                                }
                            }
                        }
                        return rslt;
                    }
                }
                // Empty URLs fall through to the default handling.
                rslt = super.shouldOverrideUrlLoading(view, url);
            }
        }
        return rslt;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        switch(this.mode) {
            case 0: {
                String urls = request.getUrl().toString();
                AppWebViewLayout layout = (AppWebViewLayout)this.target;
                // Only a request whose URL exactly matches the stored POST URL, while a POST body
                // is set, is sent by hand. Every other request loads normally.
                if (!TextMatch.isEmpty(layout.mPostBody) && TextMatch.isSame(urls, layout.mPostUrl)) {
                    try {
                        URL postUrl = new URL(request.getUrl().toString());
                        HttpURLConnection conn = (HttpURLConnection)postUrl.openConnection();
                        conn.setDoOutput(true);
                        // Sends a POST and copies over the page's request headers.
                        conn.setRequestMethod("POST");
                        Map headers = request.getRequestHeaders();
                        Iterator iter = headers.keySet().iterator();
                        while (iter.hasNext()) {
                            String name = (String) iter.next();
                            // The connection negotiates and decodes compression itself.
                            if (!"Accept-Encoding".equalsIgnoreCase(name)) {
                                conn.setRequestProperty(name, (String) headers.get(name));
                            }
                        }
                        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                        // writeBytes keeps only the low byte of each character, so the body goes
                        // out as single-byte text.
                        out.writeBytes(layout.mPostBody);
                        out.flush();
                        // The response is always served as text/html, with no charset given.
                        return new WebResourceResponse("text/html", null, conn.getInputStream());
                    } catch (Exception e) {
                        // Any failure while connecting, writing or reading falls back to the
                        // WebView's own request.
                        return super.shouldInterceptRequest(view, request);
                    }
                }
                return super.shouldInterceptRequest(view, request);
                }
            default: return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch(this.mode) {
            case 2: {
                WebResourceResponse response = null;
                LocalWebPayManager manager = LocalWebPayHolder.manager;
                // When the manager is unavailable this returns null, and the WebView fetches from
                // the network.
                if (manager.isAvailable()) {
                    String loadlocalpath = "";
                    if (manager.isAvailable()) {
                        String pageUrl = "";
                        boolean empty = TextUtils.isEmpty(url);
                        if (!empty) {
                            int queryStart = url.indexOf('?');
                            if (queryStart != -1) {
                                pageUrl = url.substring(0, queryStart);
                            } else {
                                pageUrl = url;
                            }
                        } else {
                            pageUrl = url;
                        }
                        boolean cached = !TextUtils.isEmpty((String) manager.urlToFile.get(pageUrl));
                        if (cached) {
                            // The local path is cacheDir, a slash and the mapped file name.
                            loadlocalpath = manager.cacheDir + "/" + (String) manager.urlToFile.get(pageUrl);
                        } else {
                            PayLog.info("LocalWebPayManager", "getLocalFilePath get null, url：" + url);
                        }
                    }
                    PayLog.info("LocalWebPayManager", "getLocalFilePath result:" + loadlocalpath);
                    if (!TextUtils.isEmpty(loadlocalpath)) {
                        File file = new File(loadlocalpath);
                        if (file.exists()) {
                            try {
                                FileInputStream fileStream = new FileInputStream(file);
                                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                                // The MIME type comes from the text after the last dot of the
                                // path, for example js from .../pay.js. An unknown extension gives
                                // null.
                                String mimeType = mimeTypeMap.getMimeTypeFromExtension(loadlocalpath.substring(loadlocalpath.lastIndexOf(".") + 1));
                                final String encoding = "UTF-8";
                                HashMap hashMap = new HashMap();
                                // Every locally served file carries Access-Control-Allow-Origin:
                                // *, so cross-origin page requests can read it.
                                hashMap.put("Access-Control-Allow-Origin", "*");
                                response = new WebResourceResponse(mimeType, encoding, fileStream);
                                response.setResponseHeaders(hashMap);
                            } catch (Throwable th) {
                                // If the file can't be opened, response stays null and the network
                                // is used.
                                PayLog.printException(th);
                            }
                        }
                    }
                    if (response != null) {
                        PayLog.info("mspl", "shouldInterceptRequest return not null, url=" + url);
                        return response;
                    } else {
                        return response;
                    }
                } else {
                    return response;
                }
            }
            default: {
                return super.shouldInterceptRequest(view, url);
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 0: {
                AppWebViewLayout layout = (AppWebViewLayout)target;
                // Only untrusted-certificate errors on API 25 and below get a further check. Every
                // other SSL error cancels the load and posts a ViewUrlTask for the failing URL.
                if (error.hasError(SslError.SSL_UNTRUSTED) &&
                        Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    SslCertificate sslcert = error.getCertificate();
                    // The raw certificate bytes are read from the saved Bundle under
                    // x509-certificate and parsed as X.509. Missing or unparsable bytes leave cert
                    // null, and the task still runs.
                    Bundle bd = SslCertificate.saveState(sslcert);
                    byte[] bytes = bd.getByteArray("x509-certificate");
                    X509Certificate cert = null;
                    if (bytes != null) {
                        try {
                            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                            Certificate localCert = certFactory.generateCertificate(new ByteArrayInputStream(bytes));
                            if (localCert instanceof X509Certificate) {
                                cert = (X509Certificate) localCert;
                            }
                        } catch (CertificateException e) {
                            cert = null;
                        }
                    }
                    String url = error.getUrl();
                    // the untrusted certificate is checked off the UI thread
                    new Thread(new SslValidateTask(
                            this, url, cert, handler, 0
                        ), "webview-ssl-validate").start();
                } else {
                    handler.cancel();
                    final String errorUrl = error.getUrl();
                    layout.post(new ViewUrlTask(layout, errorUrl, 1));
                }
            }
            break;
            case 2: {
                H5PayWindow window = ((H5PayWindow) ((H5WebContainer) target).controller);
                synchronized(window) {
                    Activity activity = window.activity;
                    if (activity != null) {
                        // The logged detail is 2- followed by the SslError's string form.
                        String sslError = "2-" + error;
                        EventRecorder.recordError(window.session, "net", "SSLError", sslError);
                        // The prompt for this handler runs on the UI thread. Nothing is logged or
                        // shown when the window has no activity.
                        SslPromptTask r = new SslPromptTask(window, activity, handler, 3);
                        activity.runOnUiThread(r);
                    }
                }
            }
            break;
            default: super.onReceivedSslError(view, handler, error);
        }
    }
}

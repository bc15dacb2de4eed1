/*
 * Serves as the WebChromeClient for three kinds of host, chosen by kind: 0 is an AppWebViewLayout,
 * 1 is a KwaiH5LoginActivity, and 2 is an SdkWebView. Each callback switches on kind, casts host
 * to the matching type, and falls back to the platform default where no kind-specific handling
 * exists. A kind that does not match the host's type fails with a ClassCastException at the first
 * cast. For kind 2, prompts and titles are handled while holding the page controller's lock.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.view.AppWebViewLayout;
import com.kwai.auth.login.kwailogin.h5login.KwaiH5LoginActivity;

public final class ChromeClientAdapter extends WebChromeClient {
    /**
     * The cast target depends on kind, so host and kind must be paired when the adapter is built.
     */
    public final KeyEvent.Callback host;
    public final int kind;
    public ChromeClientAdapter(KeyEvent.Callback host, int kind) {
        super();
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onCloseWindow(WebView window) {
        switch (kind) {
            default:
                super.onCloseWindow(window);
                break;
            case 1:
                // The login activity finishes once the page closes its window.
                super.onCloseWindow(window);
                ((KwaiH5LoginActivity) host).finish();
                break;
        }
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        switch (kind) {
            case 0:
                AppWebViewLayout webViewLayout = (AppWebViewLayout) host;

                // The overlay is hidden first so the dialog is not covered. Returning true tells
                // the WebView the app will complete result; here that happens through the
                // DialogAction on the only button, since the dialog cannot be cancelled.
                webViewLayout.overlayView.setVisibility(View.GONE);
                MessageDialog dialog = new MessageDialog();
                dialog.message = message;
                dialog.cancelable = false;
                dialog.cancelAction = null;
                dialog.canceledOnTouchOutside = false;
                dialog.setPositiveButton(R.string.action_ok,
                        new DialogAction(2, result));
                dialog.show();

                return true;
            case 1:
                return super.onJsAlert(webView, url, message, result);
            case 2:
                return super.onJsAlert(webView, url, message, result);
            default:
                return super.onJsAlert(webView, url, message, result);
        }
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        switch (kind) {
            case 0:
                AppWebViewLayout webViewLayout = (AppWebViewLayout) host;
                webViewLayout.overlayView.setVisibility(View.GONE);
                // Returning false lets the WebView show its own confirm dialog after the overlay
                // is hidden.
                return false;
            case 1:
                return super.onJsConfirm(webView, url, message, result);
            case 2:
                return super.onJsConfirm(webView, url, message, result);
            default:
                return super.onJsConfirm(webView, url, message, result);
        }
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        switch (kind) {
            case 0:
                AppWebViewLayout webViewLayout = (AppWebViewLayout) host;
                webViewLayout.overlayView.setVisibility(View.GONE);
                return false;
            case 1:
                return super.onJsPrompt(webView, url, message, defaultValue, result);
            case 2:
                SdkWebView fr = (SdkWebView) host;
                WebPageController controller = (WebPageController) fr.controller;
                // The prompt is used as a message channel: text that starts with "<head>" and
                // contains "sdk_result_code:" triggers controller work on the UI thread.
                // result.cancel() runs for every prompt and true is returned, so no prompt dialog
                // appears and the page is not left waiting.
                synchronized (controller) {
                    if (message.startsWith("<head>") && message.contains("sdk_result_code:")) {
                        controller.activity.runOnUiThread(new DispatchRunnable(26, controller));
                    }

                    result.cancel();
                }
                return true;
            default:
                return super.onJsPrompt(webView, url, message, defaultValue, result);
        }
    }



    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        switch (kind) {
            case 0:
                AppWebViewLayout appWebViewLayout = (AppWebViewLayout) host;
                ProgressBar mProgressBar = appWebViewLayout.progressBar;

                // At 100 the bar is hidden; any lower value shows it and sets the progress.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
                break;
            case 1:
                KwaiH5LoginActivity auth = (KwaiH5LoginActivity) host;
                ProgressBar p = auth.b;
                // With no progress bar, the superclass call is skipped too.
                if (p != null) {
                    if (newProgress == 100) {
                        p.setVisibility(View.GONE);
                    } else {
                        p.setProgress(newProgress);
                        p.setVisibility(View.VISIBLE);
                    }
                    super.onProgressChanged(view, newProgress);
                }
                break;
            default:
                // This branch handles kind 2 and any other value not matched above.
                SdkWebView fr = (SdkWebView) host;

                if (fr.options.showProgress) {
                    ProgressBar mProgress = fr.progressBar;
                    // The bar becomes INVISIBLE above 90, so it keeps its layout space: 95 hides
                    // it, while 80 shows it again and sets the progress.
                    if (newProgress > 90) {
                        mProgress.setVisibility(View.INVISIBLE);
                    } else {
                        if (mProgress.getVisibility() == View.INVISIBLE) {
                            fr.progressBar.setVisibility(View.VISIBLE);
                        }
                        fr.progressBar.setProgress(newProgress);
                    }
                } else {
                    // GONE when progress display is off, so it takes no space.
                    fr.progressBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        switch (kind) {
            case 0:
                super.onReceivedTitle(webView, title);

                AppWebViewLayout appWebViewLayout = (AppWebViewLayout) host;
                TextView toolbarTitle = appWebViewLayout.titleView;

                // A fixed title is never replaced by the page's title.
                if (toolbarTitle != null && !appWebViewLayout.fixedTitle) {
                    toolbarTitle.setText(title);
                }
                break;
            case 1:
                super.onReceivedTitle(webView, title);
                break;
            case 2:
                SdkWebView fr = (SdkWebView) host;
                WebPageController controller = (WebPageController) fr.controller;
                synchronized (controller) {
                    // Titles that look like addresses are ignored: one starting with "http", or
                    // one the current URL ends with, such as "page.html" for a URL ending in
                    // "/page.html".
                    if (!title.startsWith("http") && !fr.getUrl().endsWith(title)) {
                        controller.titleBar.getTitle().setText(title);
                    }
                }
                break;
            default:
                super.onReceivedTitle(webView, title);
                break;
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        boolean ok = false;
        switch (kind) {
            case 0:
                Activity activity = ((AppWebViewLayout) host).activity;
                // True is returned whenever the host activity is a MainActivity, whether or not a
                // chooser is started.
                if (activity != null && activity instanceof MainActivity) {
                    // 赋值给全局变量，接收选择后的文件
                    MainActivity mainActivity = (MainActivity) activity;
                    ok = true;
                    if (filePathCallback != null && fileChooserParams != null) {
                        // The callback is kept on the activity, and the chooser is started with
                        // request code 1.
                        mainActivity.filePathCallback = filePathCallback;


                        Intent intent = fileChooserParams.createIntent();
                        try {
                            mainActivity.startActivityForResult(intent, 1);
                        } catch (ActivityNotFoundException e) {
                            // If no app can handle the chooser intent, the callback receives null,
                            // as the WebView expects for a cancelled choice, and the stored
                            // reference is cleared.
                            mainActivity.filePathCallback.onReceiveValue(null);
                            mainActivity.filePathCallback = null;
                        }
                    }
                }
                break;
            case 1:
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            case 2:
            default:
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        return ok;
    }
}

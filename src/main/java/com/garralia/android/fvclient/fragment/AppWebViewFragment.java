/*
 * Shows a web page inside a fragment and connects it to the app's toolbar, navigation and
 * analytics. onCreateView turns navigation arguments into pageUrl, title and routeKey, inflates
 * the layout, puts the toolbar in the host activity's action bar and registers handleCommand and
 * onOverrideUrlLoading on the AppWebViewLayout. onViewCreated then adds a back-press callback tied
 * to the view lifecycle and loads pageUrl, so it relies on the fields onCreateView set. The page
 * can send "cmd" commands that show a dialog or a toast. Back presses walk the WebView history,
 * jumping to a "backTo" path when one is given, before navigating up. getLogTag names the page for
 * both analytics calls.
 */
package com.garralia.android.fvclient.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.fragment.NavHostFragment;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.LoginActivity;
import com.garralia.android.fvclient.view.AppWebViewLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.umeng.analytics.MobclickAgent;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.Analytics;
import unnamed.BackPressedCallback;
import unnamed.Log2;
import app.util.Logger;
import unnamed.MessageDialog;
import app.util.CommonUtils;
import app.util.StringUtils;

/**
 * Hosts an AppWebViewLayout and serves as both its callback listener and its URL-override
 * listener. Navigation arguments are read only while pageUrl is still empty, so a recreated view
 * keeps the values already set.
 */
public class AppWebViewFragment extends SimpleImmersionFragment {
    /**
     * Holds the "url" argument after FVApp.addUrlParams; once non-empty, later onCreateView calls
     * skip argument parsing and reuse it.
     */
    public String pageUrl;
    /**
     * Comes from the "name" argument and is appended to analytics page names by getLogTag.
     */
    public String routeKey;
    /**
     * Resolved from a string resource id; when empty, the layout receives the title view instead.
     */
    public String title;
    public Toolbar toolbar;
    public AppWebViewLayout webViewLayout;
    /**
     * Nothing in this class assigns it; whatever it holds is handed to the layout each time the
     * view is created.
     */
    public String postData;
    /**
     * Read when the action bar is set up, so a change only takes effect on the next onCreateView.
     */
    public boolean homeAsUpEnabled = true;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu passed in is shared with the activity, so clearing it removes every item while
        // this page is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (StringUtils.isEmpty(pageUrl) && arguments != null) {
            // Read the navigation arguments, falling back to the anti-fraud page defaults
            AppWebViewFragmentArgs fragmentArgs = new AppWebViewFragmentArgs();
            // Lets Parcelable values in the bundle be read with the app's class loader.
            arguments.setClassLoader(AppWebViewFragmentArgs.class.getClassLoader());
            if (arguments.containsKey("url")) {
                String url = arguments.getString("url");
                if (url != null) {
                    HashMap values = fragmentArgs.arguments;
                    values.put("url", url);
                    if (arguments.containsKey("title")) {
                        // "title" holds a string resource id, not text; getString resolves it when
                        // the field is set below.
                        values.put("title", arguments.getInt("title"));
                    } else {
                        values.put("title", R.string.text_anti_fraud);
                    }
                    if (!arguments.containsKey("name")) {
                        values.put("name", "AntiFraud");
                    } else {
                        String name = arguments.getString("name");
                        if (name != null) {
                            values.put("name", name);
                        } else {
                            Log2.argumentError("Argument \"name\" is marked as non-null but was passed a null value.");
                            fragmentArgs = null;
                        }
                    }
                } else {
                    Log2.argumentError("Argument \"url\" is marked as non-null but was passed a null value.");
                    fragmentArgs = null;
                }
            } else {
                Log2.argumentError("Required argument \"url\" is missing and does not have an android:defaultValue");
                fragmentArgs = null;
            }
            this.routeKey = fragmentArgs.getName();
            this.pageUrl = FVApp.addUrlParams(fragmentArgs.getUrl());
            this.title = getString(fragmentArgs.getTitle());
        }

        View view = inflater.inflate(R.layout.view_app_webview, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView titleTextView = (TextView) view.findViewById(R.id.toolbarTitle);
        webViewLayout = (AppWebViewLayout) view.findViewById(R.id.appWebViewLayout);
        // An explicit title wins; otherwise the layout is handed the TextView and can fill it
        // itself.
        if (StringUtils.isNotEmpty(title)) {
            titleTextView.setText(title);
        } else {
            webViewLayout.setTitleView(titleTextView);
        }
        // Copies params into a new LinkedHashMap, so handleCommand gets its own map and keeps the
        // iteration order of the source map.
        webViewLayout.setCallbackListener((host, path, params) -> handleCommand(host, path, new LinkedHashMap<>(params)));
        webViewLayout.setOnWebViewOverrideUrlLoadingListener(this::onOverrideUrlLoading);


        Object hostActivity = getActivity();
        AppCompatActivity supportActivity = null;
        // Without an AppCompatActivity host the toolbar is not installed as the action bar, but
        // the web layout is still set up.
        if (hostActivity instanceof AppCompatActivity) {
            supportActivity = (AppCompatActivity) hostActivity;
        }
        if (toolbar != null && supportActivity != null) {
            supportActivity.setSupportActionBar(toolbar);
            ActionBar supportActionBar = supportActivity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowTitleEnabled(false);
                // The menu is invalidated at most once per fragment, and only while the fragment
                // is added and not hidden.
                setHasOptionsMenu(true);

                supportActionBar.setDisplayHomeAsUpEnabled(homeAsUpEnabled);
            }
        }
        // Returning null leaves the fragment without a view, so onViewCreated and the initial load
        // do not run.
        if (webViewLayout != null) {
            webViewLayout.setActivity(requireActivity());
            webViewLayout.setPostData(postData);
        } else {
            Log2.log("can not find " + AppWebViewLayout.class.getName());
            return null;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        OnBackPressedDispatcher dispatcher = requireActivity().getOnBackPressedDispatcher();
        LifecycleOwner owner = getViewLifecycleOwner();
        if (owner != null) {
            // Bound to the view lifecycle owner, so the callback is removed with the view and a
            // recreated view does not add a second one.
            dispatcher.addCallback(owner, new BackPressedCallback(0, this));
            if (StringUtils.isNotEmpty(this.pageUrl)) {
                this.webViewLayout.loadInitialUrl(this.pageUrl);
            }
            return;
        }
        throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner for " + this
                + " when getView() is null i.e., before onCreateView() or after onDestroyView()");
    }

    @Override
    public final void initImmersionBar() {
        View view = getView();
        // The immersive status bar is skipped when hosted by LoginActivity; the toolbar is passed
        // as the title bar so its padding accounts for the transparent status bar.
        if (view != null && !(requireActivity() instanceof LoginActivity)) {
            View statusBar = view.findViewById(R.id.toolbar);
            if (statusBar != null) {
                // keyboardMode stays unchanged; only keyboardEnable is switched on.
                ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true, 0.2f)
                        .navigationBarColor(R.color.colorWhite).navigationBarDarkIcon(true)
                        .titleBar(statusBar).keyboardEnable(true).init();
            }
        }
    }

    @Override
    public void onStop() {
        // Reports the page end to Analytics after super.onStop, using the same name that onPause
        // reports to MobclickAgent.
        super.onStop();
        String pageName = getLogTag();
        Analytics.instance.pageEnd(pageName);
    }

    @Override
    public final void onPause() {
        String pageName = getLogTag();
        MobclickAgent.onPageEnd(pageName);
        super.onPause();
    }

    /**
     * Appending routeKey keeps each route separate in analytics, e.g.
     * "com.garralia.android.fvclient.fragment.AppWebViewFragment(abc)" for routeKey "abc".
     */
    public final String getLogTag() {
        String pageName = getClass().getName();
        if (StringUtils.isNotEmpty(routeKey)) {
            pageName += "(" + routeKey + ")";
        }
        return pageName;
    }

    /**
     * Returns true when the command is recognised, even if nothing is shown, e.g. ("cmd",
     * "/promptPopup", {}) gives true with no dialog, while ("cmd", "/other") or any host other
     * than "cmd" gives false.
     */
    public boolean handleCommand(String apiName, String cmd, LinkedHashMap<String, String> params) {
        if ("cmd".equals(apiName)) {
            if ("/promptPopup".equals(cmd)) {
                // 弹出框
                String title = params.get("Title");
                String content = params.get("Content");
                MessageDialog dialog = new MessageDialog();
                // Empty or missing Content shows nothing but still counts as handled.
                if (!StringUtils.isNotEmpty(content)) {
                    return true;
                }

                dialog.message = content;
                if (StringUtils.isNotEmpty(title))
                    dialog.title = title;
                dialog.setPositiveButton(R.string.action_ok, null);
                dialog.show();

            } else if ("/promptSlide".equals(cmd)) {
                // 轻提示
                String content = params.get("Content");
                if (StringUtils.isNotEmpty(content))
                    Toast.makeText(FVApp.appContext, content, Toast.LENGTH_SHORT).show();
            } else {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Logs and returns false for every URL; subclasses can override it to intercept URLs.
     */
    public boolean onOverrideUrlLoading(String url) {
        Logger.log(Log.DEBUG, "AppWebViewFragment", "onWebViewOverrideUrlLoadingListener called without handler: " + url);
        return false;
    }

    public void onBackPressed() {
        // With no WebView history left, the back press leaves the page through the navigation
        // graph.
        if (this.webViewLayout != null && this.webViewLayout.canGoBack()) {
            WebView webView = (WebView) this.webViewLayout.findViewById(R.id.fvWebView);
            String currentUrl = webView.getUrl();
            if (currentUrl != null) {
                URI uri;
                try {
                    uri = new URI(currentUrl);
                } catch (URISyntaxException e) {
                    uri = null;
                    Logger.error("can not parse currentUrl " + currentUrl, e);
                }
                String backTo = null;
                if (uri != null) {
                    // Only the first "backTo" query key found is used; a URL that fails to parse
                    // leaves backTo null and falls through to a plain goBack.
                    Map<String, String> query = CommonUtils.parseQueryParams(java.net.URI.create(uri.toString()));
                    for (Map.Entry<String, String> entry : query.entrySet()) {
                        if (StringUtils.equals(entry.getKey(), "backTo")) {
                            backTo = entry.getValue();
                            break;
                        }
                    }
                }
                // Example: current URL ".../x?backTo=/home" with history [/home, /a, /x] at index
                // 2; index 1 has path /a, index 0 matches /home, so goBackOrForward(0 - 2) moves
                // back two steps.
                if (StringUtils.isNotEmpty(backTo)) {
                    Logger.debug("WebView back to path: %s", backTo);
                    WebBackForwardList history = webView.copyBackForwardList();
                    int currentIndex = history.getCurrentIndex();
                    int index = currentIndex;
                    while (--index >= 0) {
                        String historyEntryUrl = history.getItemAtIndex(index).getUrl();
                        String historyEntryPath = null;
                        try {
                            // An entry whose URL can't be parsed keeps a null path and never
                            // matches.
                            historyEntryPath = new URI(historyEntryUrl).getPath();
                        } catch (URISyntaxException ignored) {
                        }
                        if (StringUtils.equals(historyEntryPath, backTo)) {
                            webView.goBackOrForward(index - currentIndex);
                            return;
                        }
                    }
                }
            }
            // Reached when there is no backTo or no earlier entry has that path: goes back a
            // single step.
            webView.goBack();
        } else {
            NavHostFragment.findNavController(this).navigateUp();
        }
    }
}

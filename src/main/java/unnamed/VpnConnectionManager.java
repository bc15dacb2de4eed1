package unnamed;

import app.util.StringUtils;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.vpn.FVConnectionState;
import com.garralia.android.fvclient.vpn.FVService;
import com.garralia.android.fvcore.FVNetClient;
import com.garralia.android.fvcore.FVPingManager;
import com.gyf.immersionbar.OSUtils;
import com.gyf.immersionbar.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds either an immersion-bar object or a service binder in immersionBar; each method casts it
 * to the type it needs.
 */
public final class VpnConnectionManager {
    public Object serviceConnection;
    public Object immersionBar;
    public boolean active;
    public boolean bound;
    public Object delayedRunnable;
    public Object pendingState;
    public Object animationRunnable;

    public VpnConnectionManager() {
    }

    /**
     * Builds the bar object for whichever host is passed and gives it a back reference. Sources of
     * any other type leave immersionBar null, which turns the immersion methods into no-ops.
     */
    public VpnConnectionManager(final Object source) {
        this.delayedRunnable = new PostRunnable(this, 0);
        this.animationRunnable = new PostRunnable(this, 1);
        if (source instanceof Activity) {
            if (this.immersionBar == null) {
                this.immersionBar = new a((Activity)source);
            }
        }
        else if (source instanceof ImmersionHost) {
            if (this.immersionBar == null) {
                // The ActivityHost check is nested inside the ImmersionHost branch so that hosts
                // of both kinds get the ActivityHost constructor.
                if (source instanceof ActivityHost) {
                    this.immersionBar = new a((ActivityHost)source);
                }
                else {
                    this.immersionBar = new a((ImmersionHost)source);
                }
            }
        }
        else if (source instanceof Fragment && this.immersionBar == null) {
            // DialogFragment is a Fragment subclass, so it must be tested before the plain
            // Fragment case.
            if (source instanceof DialogFragment) {
                this.immersionBar = new a((DialogFragment)source);
            }
            else {
                this.immersionBar = new a((Fragment)source);
            }
        }
        if (this.immersionBar != null) {
            ((a)this.immersionBar).v = this;
        }
    }

    /**
     * Writes every setting the service reads into the PrefService store and only then starts the
     * service, so it never starts with stale values.
     */
    public static void startVpnWithSettings(final Context context, final ServerConfig server, final int numConnections, final boolean bIsReconnection, final long iReconnectEndTime) {
        FVNetClient.Instance().reportClientSettings();
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri parse = Uri.parse("content://com.garralia.android.aijiasuclient.sphelper/clean/PrefService");
        // Clears the whole store first so that keys written only conditionally below
        // (ClientSysEnvId, SpecifiedAppsArray) do not survive from an earlier start.
        try {
            contentResolver.delete(parse, null, null);
        }
        catch (IllegalArgumentException ignored) {}
        PrefHelper.putString(context, "PrefService", "NotificationText", server.name);
        PrefHelper.putInt(context, "PrefService", "ImplType", numConnections);
        PrefHelper.putString(context, "PrefService", "ServerId", server.id);
        PrefHelper.putString(context, "PrefService", "ServerAddress", server.address);
        PrefHelper.putInt(context, "PrefService", "ServerPortUdp", server.udpPort);
        PrefHelper.putInt(context, "PrefService", "ServerPortProxy", server.proxyPort);
        PrefHelper.putInt(context, "PrefService", "AutoReconnectType", AppPrefs.autoReconnectType);
        PrefHelper.putBoolean(context, "PrefService", "NetworkLock", AppPrefs.networkLock);
        PrefHelper.putInt(context, "PrefService", "RouteMode", 0);
        PrefHelper.putBoolean(context, "PrefService", "SpecifiedApps", AppPrefs.specifiedAppsEnabled);
        PrefHelper.putString(context, "PrefService", "CustomDnsServers", TextUtils.join(",", (Iterable)AppPrefs.customDnsServers));
        if (StringUtils.isNotEmpty(FVNetClient.mAccountName)) {
            // Only an account name with exactly one '#' stores a ClientSysEnvId, e.g. "user#abc"
            // stores "abc"; "user" or "a#b#c" store nothing.
            final String[] split = FVNetClient.mAccountName.split("#");
            if (split.length == 2) {
                PrefHelper.putString(context, "PrefService", "ClientSysEnvId", split[1]);
            }
        }
        if (AppPrefs.specifiedAppsEnabled && AppPrefs.specifiedApps != null) {
            final Set keySet = AppPrefs.specifiedApps.keySet();
            // An empty selection writes no array at all rather than an empty string.
            if (!keySet.isEmpty()) {
                PrefHelper.putString(context, "PrefService", "SpecifiedAppsArray", TextUtils.join(",", (Iterable)keySet));
            }
        }
        if (StringUtils.isNotEmpty(null)) {
            for (final PresetRoute presetRoute : FVNetClient.mResponseApiLoginSync.presetRoutes) {
                if (presetRoute != null && StringUtils.areEqual(presetRoute.code, null)) {
                    PrefHelper.putString(context, "PrefService", "RouteNetworkCode", null);
                    PrefHelper.putString(context, "PrefService", "RouteNetworkCheckSum", presetRoute.checkSum);
                    break;
                }
            }
        }
        PrefHelper.putBoolean(context, "PrefService", "IsReconnection", bIsReconnection);
        PrefHelper.putLong(context, "PrefService", "ReconnectEndTime", iReconnectEndTime);
        final Intent intent = new Intent(FVApp.appContext, (Class)FVService.class);
        intent.setAction("com.garralia.fvservice.start");
        try {
            // From API 26 a background start must go through the foreground-service path.
            if (Build.VERSION.SDK_INT >= 26) {
                ServiceStarter.startForegroundService(FVApp.appContext, intent);
            }
            else {
                FVApp.appContext.startService(intent);
            }
        }
        catch (SecurityException ex) {
            MessageDialog.showMessageRes(R.string.prompt_vpn_module_missing);
        }
    }

    public void bindService() {
        // Skipped while a bind is already recorded or the binder is still alive.
        if (!this.bound && !this.isServiceAlive()) {
            final Intent service = new Intent(FVApp.appContext, (Class)FVService.class);
            // Flag 9 is BIND_AUTO_CREATE | BIND_ABOVE_CLIENT.
            this.bound = FVApp.appContext.bindService(service, (VpnServiceConnection)this.serviceConnection, 9);
        }
    }

    /**
     * Never returns null: a dead service or a failed remote call yields a default state object.
     */
    public FVConnectionState getConnectionState() {
        if (this.isServiceAlive()) {
            try {
                return ((IVpnService)this.immersionBar).getConnectionState();
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return new FVConnectionState();
    }

    /**
     * False once the service process has died, even while the reference is still held.
     */
    public boolean isServiceAlive() {
        return this.immersionBar != null && ((IVpnService)this.immersionBar).asBinder().isBinderAlive();
    }

    public boolean isConnected() {
        if (this.isServiceAlive()) {
            try {
                return ((IVpnService)this.immersionBar).isConnected();
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Does nothing until the bar has its a, f and l fields set, but still posts an update whenever
     * a bar exists.
     */
    public void refreshImmersion() {
        if (this.immersionBar != null) {
            if (((a)this.immersionBar).a != null && ((a)this.immersionBar).f != null && ((a)this.immersionBar).l != null) {
                ((a)this.immersionBar).y();
                // EMUI 3.x devices take a separate branch that depends on F, i and fixOnRefresh.
                if (!OSUtils.isEMUI3_x()) {
                    ((a)this.immersionBar).e();
                    if (((a)this.immersionBar).f.findViewById(R.id.immersion_navigation_bar_view) != null) {
                        ((a)this.immersionBar).t();
                    }
                }
                else if (((a)this.immersionBar).F && !((a)this.immersionBar).i && ((a)this.immersionBar).l.fixOnRefresh) {
                    ((a)this.immersionBar).g();
                }
                else {
                    ((a)this.immersionBar).e();
                }
            }
            this.postImmersionUpdate(null);
        }
    }

    /**
     * Removes the queued runnables from the decor view before bar.e is cleared below; after
     * clearing, getDecorView would be unreachable.
     */
    public void releaseImmersion() {
        this.active = false;
        this.bound = false;
        this.pendingState = null;
        if (this.immersionBar != null) {
            final View decorView = ((a)this.immersionBar).e.getDecorView();
            decorView.removeCallbacks((Runnable)this.delayedRunnable);
            decorView.removeCallbacks((Runnable)this.animationRunnable);
        }
        this.serviceConnection = null;
        final a bar = (a)this.immersionBar;
        if (bar != null) {
            final NavigationBarCallback navigationCallback = bar.C;
            final KeyboardLayoutObserver keyboardObserver = bar.s;
            if (keyboardObserver != null) {
                // Only removes the layout listener if it was actually attached, then marks it
                // detached so a repeated release is harmless.
                if (keyboardObserver.attached) {
                    keyboardObserver.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardObserver);
                    keyboardObserver.attached = false;
                }
                bar.s = null;
            }
            final InsetsWatcher insetsWatcher = bar.t;
            if (insetsWatcher != null) {
                final View watcherView = (View)insetsWatcher.view;
                if (watcherView != null) {
                    // From API 30 the insets listener is used; earlier versions use the system UI
                    // visibility listener.
                    if (Build.VERSION.SDK_INT >= 30) {
                        watcherView.setOnApplyWindowInsetsListener(null);
                    }
                    else {
                        watcherView.setOnSystemUiVisibilityChangeListener(null);
                    }
                    ((ViewGroup)insetsWatcher.parent).removeView((View)insetsWatcher.view);
                    insetsWatcher.view = null;
                }
                insetsWatcher.listener = null;
                insetsWatcher.target = null;
                bar.t = null;
            }
            final View statusView = bar.g;
            if (statusView != null) {
                statusView.removeCallbacks(bar);
            }
            final View contentView = bar.f;
            if (contentView != null) {
                contentView.removeCallbacks(bar);
                final LayoutChangeListener layoutListener = bar.u;
                if (layoutListener != null) {
                    bar.f.removeOnLayoutChangeListener(layoutListener);
                }
            }
            bar.u = null;
            if (navigationCallback != null) {
                final ArrayList navigationListeners = NavigationCallbackRegistryHolder.instance.listeners;
                if (navigationListeners != null) {
                    navigationListeners.remove(navigationCallback);
                }
                final ArrayList systemBarListeners = SystemBarCallbackRegistryHolder.instance.listeners;
                if (systemBarListeners != null) {
                    systemBarListeners.remove(navigationCallback);
                }
            }
            // When k is set, the parent bar gets its saved state back and may be reapplied before
            // this bar drops its reference to it.
            if (bar.k) {
                final a parentBar = bar.h;
                if (parentBar != null) {
                    final BarSettings parentSettings = parentBar.l;
                    if (parentSettings != null) {
                        parentSettings.restoreState = parentBar.G;
                        if (parentBar.F && parentSettings.reapplyOnRestore) {
                            parentBar.y();
                            bar.h.q();
                            bar.h.c();
                        }
                    }
                }
            }
            final HashMap settingsMap = bar.D;
            final BarSettings settings = bar.l;
            if (settings != null) {
                settings.keyboardListener = null;
                settings.navigationListener = null;
                final HashMap views = settings.views;
                if (views != null) {
                    views.clear();
                }
            }
            // Every cached settings entry is cleared, not just the current one, so no listeners
            // stay reachable through the map.
            for (final BarSettings entry : (Collection<BarSettings>)settingsMap.values()) {
                if (entry != null) {
                    entry.keyboardListener = null;
                    entry.navigationListener = null;
                    final HashMap views = entry.views;
                    if (views != null) {
                        views.clear();
                    }
                }
            }
            settingsMap.clear();
            bar.l = null;
            bar.r = null;
            bar.e = null;
            bar.f = null;
            bar.g = null;
            bar.h = null;
            bar.b = null;
            bar.c = null;
            bar.d = null;
            bar.a = null;
            bar.w.clear();
            bar.x.clear();
            bar.y.clear();
            bar.z_2.clear();
            bar.v = null;
            bar.F = false;
            // Clearing the field last makes every later immersion call a no-op.
            this.immersionBar = null;
        }
    }

    public void resumeImmersion() {
        this.active = true;
        if (this.immersionBar != null) {
            BarSettings settings;
            // The animation-frame path is chosen only on API 35+ with settings present and
            // hideMode other than 4.
            this.bound = (Build.VERSION.SDK_INT >= 35 && (settings = ((a)this.immersionBar).f()) != null && settings.hideMode != 4);
            if (((a)this.immersionBar).a != null && ((a)this.immersionBar).l != null) {
                ((a)this.immersionBar).y();
                if (!((a)this.immersionBar).i && ((a)this.immersionBar).F) {
                    if (OSUtils.isEMUI3_x() && ((a)this.immersionBar).l.fixOnResume) {
                        ((a)this.immersionBar).g();
                    }
                    else if (((a)this.immersionBar).l.hideMode != 4) {
                        ((a)this.immersionBar).q();
                    }
                }
            }
            this.postImmersionUpdate(null);
        }
    }

    /**
     * A null argument keeps the previously stored state. Any queued runnable is removed first, so
     * at most one is pending.
     */
    public void postImmersionUpdate(final Boolean pendingState) {
        final Runnable runnable = (Runnable)this.animationRunnable;
        final Runnable runnable2 = (Runnable)this.delayedRunnable;
        final a immersionBar = (a)this.immersionBar;
        // No-op while paused, released or while F is false.
        if (this.active && immersionBar != null && immersionBar.F) {
            if (pendingState != null) {
                this.pendingState = pendingState;
            }
            final View decorView = immersionBar.e.getDecorView();
            decorView.removeCallbacks(runnable2);
            decorView.removeCallbacks(runnable);
            if (this.bound) {
                decorView.postOnAnimation(runnable);
            }
            else {
                decorView.post(runnable2);
            }
        }
    }

    /**
     * Trigger 3 is treated as a reconnection and never shows the prompt; trigger 1 shows the
     * dialog; any other trigger reopens MainActivity to connect.
     */
    public void connect(final Context context, final int trigger, final long reconnectEndTime) {
        final ServerConfig server = FVNetClient.mResponseApiLoginSync.findServer(AppPrefs.selectedServerId);
        // No selected server means nothing is started and nothing is shown.
        if (server == null) {
            return;
        }
        final FVPingManager instance = FVPingManager.Instance();
        // Pinging is stopped before the report is read.
        instance.stopAsync();
        final PingReport report = instance.getReport(server.id);
        // UDP counts as usable only with a positive port and a non-negative measured latency.
        final boolean udpAvailable = server.udpPort > 0 && report.latency >= 0;
        final int implType;
        // Mode 0 picks UDP (0) when usable, otherwise 1; modes 1 and 2 force 0 and 1; unknown
        // modes fall back to 0.
        if (AppPrefs.protocolMode == 0) {
            implType = (udpAvailable ? 0 : 1);
        }
        else if (AppPrefs.protocolMode == 1) {
            implType = 0;
        }
        else if (AppPrefs.protocolMode == 2) {
            implType = 1;
        }
        else {
            implType = 0;
        }
        final long lastCancelTime = AppConfig.getLongPref("LastPreventDisconnectCancelTime", 0);
        // 2592000000 ms = 30 days since the prompt was last dismissed
        final boolean showPrompt = AppPrefs.preventDisconnect && Math.abs(System.currentTimeMillis() - lastCancelTime) > 2592000000L
                && PrefHelper.getBoolean(FVApp.application, "PrefCommon", "IsAbnormalDisconnect", false);
        if (trigger != 3 && showPrompt) {
            if (trigger == 1) {
                final ConnectDialogCallback onClickListener = new ConnectDialogCallback(this, context, server, implType);
                // Cleared before the dialog is shown, so the flag is reset even if the user never
                // answers.
                AppConfig.setBoolPref("IsAbnormalDisconnect", false);
                final View inflate = View.inflate(context, R.layout.dialog_prevent_disconnect, (ViewGroup)null);
                final TextView messageView = (TextView)inflate.findViewById(R.id.textMessage);
                final View viewById = inflate.findViewById(R.id.layoutDoNotRemind);
                final CheckBox checkBox = (CheckBox)inflate.findViewById(R.id.checkBoxDoNotRemind);
                messageView.setText((CharSequence)FVApp.appContext.getString(R.string.prompt_prevent_disconnect_message, FVApp.appContext.getString(R.string.app)));
                viewById.setOnClickListener(new ClickListener(checkBox, 1));
                checkBox.setOnCheckedChangeListener(new CheckedChangeListener(0));
                final MessageDialog messageDialog = new MessageDialog();
                messageDialog.contentView = inflate;
                messageDialog.setTitle(R.string.prompt_prevent_disconnect_title);
                messageDialog.cancelable = true;
                messageDialog.cancelListener = onClickListener;
                messageDialog.setPositiveButton(R.string.action_continue_connect, onClickListener);
                messageDialog.setNegativeButton(R.string.action_go_to_settings, new GoToSettingsListener(1));
                messageDialog.show();
            }
            else {
                final int vpnRequestCode = MainActivity.vpnRequestCode;
                final Intent intent = new Intent(FVApp.appContext, (Class)MainActivity.class);
                // 268435456 is FLAG_ACTIVITY_NEW_TASK, required when starting an activity from the
                // application context.
                intent.setFlags(268435456);
                intent.setAction("com.garralia.android.fvclient.activity.MainActivity.DoConnect");
                FVApp.appContext.startActivity(intent);
            }
        }
        else {
            startVpnWithSettings(context, server, implType, trigger == 3, reconnectEndTime);
        }
    }

    public void stopVpn() {
        if (this.isServiceAlive()) {
            try {
                ((IVpnService)this.immersionBar).stop();
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void pauseVpn() {
        if (this.isServiceAlive()) {
            try {
                ((IVpnService)this.immersionBar).pause();
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns 4 after stopping a live connection, 2 without a selected server, 3 when consent is
     * needed but no activity can ask for it, 5 when a connect or consent request was started, and
     * 1 on any error.
     */
    public int startVpn(final MainActivity mainActivity) {
        this.pauseVpn();
        final Context appContext = FVApp.appContext;
        if (this.isConnected()) {
            this.stopVpn();
            return 4;
        }
        final ServerConfig server = FVNetClient.mResponseApiLoginSync.findServer(AppPrefs.selectedServerId);
        if (server == null) {
            return 2;
        }
        try {
            // A non-null intent means the user has not yet granted VPN consent; the connect then
            // waits for the activity result under request code 0.
            final Intent prepare = VpnService.prepare(appContext);
            if (prepare != null) {
                if (mainActivity == null) {
                    return 3;
                }
                if (Build.VERSION.SDK_INT >= 31) {
                    WindowUtils.prepareWindow(mainActivity.getWindow());
                }
                mainActivity.startActivityForResult(prepare, 0);
            }
            else {
                if (mainActivity != null) {
                    final NotificationManager notificationManager = (NotificationManager)mainActivity.getSystemService("notification");
                    try {
                        // On API 33+ notification permission is requested, but a failure is only
                        // logged and does not block the connect.
                        if (Build.VERSION.SDK_INT >= 33 && !notificationManager.areNotificationsEnabled()) {
                            PermissionUtils.requestPermissions((Activity)mainActivity, new String[] { "android.permission.POST_NOTIFICATIONS" }, 2);
                        }
                    }
                    catch (Exception ex) {
                        Logger.error("FVConnectionManager", "failed to request post notifications permission " + ex.getMessage(), (Throwable)ex);
                    }
                }
                // Trigger 1 when an activity can show the prompt dialog, 2 otherwise.
                this.connect(appContext, (mainActivity != null) ? 1 : 2, 0L);
            }
            return 5;
        }
        catch (Exception ex2) {
            MessageDialog.showMessageRes(R.string.prompt_vpn_module_missing);
            return 1;
        }
    }
}

/*
 * Drives a home-screen widget that shows sign-in status, the selected server and the VPN
 * connection state, and turns its buttons into launch or broadcast intents. Every redraw goes
 * through updateWidget: it binds the connection service, sets the click targets from the login
 * result and splash state, then picks a display branch from login, selected server and state code.
 * The static lastState and connectedSince are shared by all widget instances and all calls, so the
 * stored connect time and the chronometer base change only on a transition into state 200 or 0.
 * The toggle button broadcasts back to this provider, whose onReceive checks VPN consent, starts
 * the VPN and draws a provisional connecting state.
 */
package com.garralia.android.fvclient.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.activity.BaseSplashActivity;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.activity.SplashActivity;
import com.garralia.android.fvclient.vpn.FVConnectionState;
import com.garralia.android.fvcore.FVNetClient;

import app.config.AppConfig;

import app.items.Server;
import app.items.LoginSync;

import app.settings.AppSettings;

import unnamed.Analytics;

import unnamed.ConnectionUtil;

import app.util.Logger;
import app.util.StringUtils;
import app.util.CommonUtils;

public class FVAppWidgetProvider extends AppWidgetProvider
{

    /**
     * State code of the last draw, or -1 before any draw or while signed out; updateWidget
     * compares against it to detect a transition, not a repeat redraw.
     */
    private static int lastState = -1;
    /**
     * elapsedRealtime base taken when state 200 is first seen; being static, every instance and
     * every later redraw count from the same moment; 0 after a disconnect.
     */
    private static long connectedSince = 0;

    /**
     * Builds a fresh layout for every instance with only the unauthorized text and an "authorize
     * now" toggle that opens MainActivity with the DoConnect action; since updateAppWidget gets a
     * full RemoteViews, other views fall back to the layout's defaults. Failures are logged, not
     * thrown.
     */
    private static void showUnauthorized(Context context)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        try {
            ComponentName thisWidget = new ComponentName(context, FVAppWidgetProvider.class);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            for (int widgetId : allWidgetIds) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), AppResources.layout.layout_appwidget);
                remoteViews.setTextViewText(AppResources.id.textState, context.getString(AppResources.string.text_widget_unauthorized));
                remoteViews.setTextViewText(AppResources.id.buttonToggle, context.getString(AppResources.string.action_widget_authorize_now));
                
                setActivityClick(context, remoteViews, AppResources.id.buttonToggle, "com.garralia.android.fvclient.activity.MainActivity.DoConnect");
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
            
        }
        catch (Exception e) {
            Logger.error("onUnauthorized error", e);
        }
        
    }
    
    /**
     * Passes a null state, so each instance with a selected server asks ConnectionUtil.manager for
     * the current state.
     */
    public static void refresh()
    {
        refreshWidget(null);
    }

    /**
     * Redraws all instances from the given state, or from the current one when it is null.
     */
    public static void update(FVConnectionState connectionState)
    {
        refreshWidget(connectionState);
    }

    /**
     * Same behaviour as update; both simply forward to refreshWidget.
     */
    public static void updateAll(FVConnectionState connectionState)
    {
        refreshWidget(connectionState);
    }
    
    /**
     * Uses the app-wide FVApp.appContext, so static callers need no Context; an exception is
     * logged and swallowed, and it also stops the loop, leaving later instances undrawn for this
     * call.
     */
    private static void refreshWidget(FVConnectionState connectionState) 
    {
        Context context = FVApp.appContext;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        try {
            ComponentName thisWidget = new ComponentName(context, FVAppWidgetProvider.class);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            for (int widgetId : allWidgetIds) {
                updateWidget(context, appWidgetManager, widgetId, connectionState);
            }
        }
        catch (Exception e) {
            Logger.error("refreshWidget error", e);
        }
    }

    
    /**
     * Three routes: signed in with the splash finished opens MainActivity at OpenHome, signed in
     * before the splash finishes goes through SplashActivity with the BaseSplashActivity OpenHome
     * action, and otherwise the splash screen opens with no action.
     */
    private static void setErrorDetailAction(Context context, RemoteViews remoteViews)
    {
        LoginSync loginSync = FVNetClient.mResponseApiLoginSync;
        if (loginSync != null && loginSync.isAuthOk()) {
            if (BaseSplashActivity.splashFinished) {
                setActivityClick(context, remoteViews, AppResources.id.buttonErrorDetail, "com.garralia.android.fvclient.activity.MainActivity.OpenHome");
            }
            else {
                setSplashClick(context, remoteViews, AppResources.id.buttonErrorDetail, "com.garralia.android.fvclient.activity.BaseSplashActivity.OpenHome");
            }
        }
        else {
            setOpenAppClick(context, remoteViews, AppResources.id.buttonErrorDetail);
        }
    }
    
    private static void setIconAction(Context context, RemoteViews remoteViews)
    {
        setOpenAppClick(context, remoteViews, AppResources.id.buttonIcon);
    }
    
    /**
     * Same three-way routing as the error-detail button, with the SelectServer actions.
     */
    private static void setSelectServerAction(Context context, RemoteViews remoteViews)
    {
        LoginSync loginSync = FVNetClient.mResponseApiLoginSync;
        if (loginSync != null && loginSync.isAuthOk()) {
            if (BaseSplashActivity.splashFinished) {
                setActivityClick(context, remoteViews, AppResources.id.buttonSelectServer, "com.garralia.android.fvclient.activity.MainActivity.SelectServer");
            }
            else {
                setSplashClick(context, remoteViews, AppResources.id.buttonSelectServer, "com.garralia.android.fvclient.activity.BaseSplashActivity.SelectServer");
            }
        }
        else {
            setOpenAppClick(context, remoteViews, AppResources.id.buttonSelectServer);
        }
    }
    
    /**
     * Signed in with no cached server for AppSettings.selectedServerId opens MainActivity at
     * SelectServer, even before the splash finishes; with a server the click becomes the toggle
     * broadcast handled in onReceive; signed out it just opens the app.
     */
    private static void setToggleAction(Context context, RemoteViews remoteViews)
    {
        LoginSync loginSync = FVNetClient.mResponseApiLoginSync;
        if (loginSync != null && loginSync.isAuthOk()) {
            Server server = FVNetClient.mResponseApiLoginSync.getCachedServer(AppSettings.selectedServerId);
            if (server == null) {
                setActivityClick(context, remoteViews, AppResources.id.buttonToggle, "com.garralia.android.fvclient.activity.MainActivity.SelectServer");
            }
            else {
                setToggleBroadcast(context, remoteViews);
            }
        }
        else {
            setOpenAppClick(context, remoteViews, AppResources.id.buttonToggle);
        }
    }
    
    /**
     * All PendingIntents here use request code 0, so they differ only by target and action;
     * FLAG_UPDATE_CURRENT reuses a matching one, and FLAG_IMMUTABLE is added only from API 23,
     * where the constant exists. setFlags replaces any flags with NEW_TASK, which an activity
     * start from outside an activity needs.
     */
    private static void setActivityClick(Context context, RemoteViews remoteViews, int viewId, String intentAction)
    {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(intentAction);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
    }    
    
    /**
     * A null action means the icon, error-detail, select-server and toggle buttons can all share
     * one plain splash PendingIntent when signed out.
     */
    private static void setOpenAppClick(Context context, RemoteViews remoteViews, int viewId)
    {
        setSplashClick(context, remoteViews, viewId, null);
    }
    
    private static void setSplashClick(Context context, RemoteViews remoteViews, int viewId, String intentAction)
    {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setAction(intentAction);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
    }    

    /**
     * The explicit component makes the broadcast reach this provider's onReceive, which matches
     * the same action string.
     */
    private static void setToggleBroadcast(Context context, RemoteViews remoteViews)
    {
        Intent intent = new Intent(context, FVAppWidgetProvider.class);
        intent.setAction("com.garralia.android.fvclient.widget.FVAppWidgetProvider.ClickToggle");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,  intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);        
        remoteViews.setOnClickPendingIntent(AppResources.id.buttonToggle, pendingIntent); 
    }
    

    /**
     * The click targets are set before the saved login is loaded below, so on a draw where the
     * login result is still null every button routes to the splash screen, even if the loaded
     * login turns out signed in.
     */
    private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, FVConnectionState connectionState)
    {
        ConnectionUtil.manager.bindService();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), AppResources.layout.layout_appwidget);
        
        setIconAction(context, remoteViews);
        setErrorDetailAction(context, remoteViews);
        setSelectServerAction(context, remoteViews);
        setToggleAction(context, remoteViews);
        
        // 18dp side padding for the toggle in most branches; only the disconnected branch, where
        // the select-server button is shown, uses 5dp.
        int padding = CommonUtils.dpToPx(context, 18.0F);
        
        // With no login result held yet, the saved one is loaded so the check below has something
        // to read.
        if (FVNetClient.mResponseApiLoginSync == null) {
            FVNetClient.loadSavedUserLoginInfo();
        }
        
        if (FVNetClient.mResponseApiLoginSync.isAuthOk()) {
            // Prefs are refreshed before the selected server id is reloaded; this reloaded id, not
            // the field used for the toggle click, decides which server is shown.
            AppSettings.refreshPrefsFile();
            Server server = FVNetClient.mResponseApiLoginSync.getCachedServer(AppSettings.reloadSelectedServerId());
            
            // No cached server for the id: the widget asks to choose a server. lastState is left
            // untouched in this branch.
            if (server == null) {
                //have not selected server
                remoteViews.setInt(AppResources.id.buttonIcon, "setBackgroundResource", AppResources.drawable.ic_widget_state_disconnected);
                remoteViews.setTextViewText(AppResources.id.textState, context.getString(AppResources.string.state_not_connected));
                remoteViews.setViewVisibility(AppResources.id.buttonErrorDetail, View.GONE);
                remoteViews.setViewVisibility(AppResources.id.chronometer, View.GONE);
                remoteViews.setViewVisibility(AppResources.id.textCurrentServerTitle, View.GONE);
                remoteViews.setViewVisibility(AppResources.id.buttonSelectServer, View.GONE);
                
                remoteViews.setViewPadding(AppResources.id.buttonToggle, padding, 0, padding, 0);
                remoteViews.setTextViewText(AppResources.id.buttonToggle, context.getString(AppResources.string.text_widget_choose_a_server));
            }
            else {
                //selected server
                if (connectionState == null) {
                    // Only this branch resolves a null state, so refresh() costs a manager query
                    // just when a server is selected.
                    connectionState = ConnectionUtil.manager.getConnectionState();
                }
                
                remoteViews.setViewVisibility(AppResources.id.textCurrentServerTitle, View.VISIBLE);
                remoteViews.setTextViewText(AppResources.id.textCurrentServerTitle, server.title);

                // 200 is drawn as connected, 0 as disconnected, and any other code, including the
                // 100 drawn from onReceive, as connecting with a disconnect button.
                switch (connectionState.mState) {
                case 200:
                    //connected
                    if (FVAppWidgetProvider.lastState != connectionState.mState) {
                        // Runs only on a transition into 200: the wall-clock time is saved under
                        // ConnectSuccessTime and the base is set to now. Example: connected at
                        // elapsedRealtime 50000 and redrawn at 80000, the base stays 50000 and the
                        // counter shows 00:30 instead of restarting.
                        AppConfig.setLongPref("ConnectSuccessTime", System.currentTimeMillis());
                        connectedSince = SystemClock.elapsedRealtime();
                    }
                    
                    // The base is on the elapsedRealtime clock, which is what setChronometer
                    // expects, and the counter runs up.
                    remoteViews.setChronometer(AppResources.id.chronometer, connectedSince, null, true);
                    remoteViews.setViewVisibility(AppResources.id.chronometer, View.VISIBLE);
                    remoteViews.setViewVisibility(AppResources.id.buttonSelectServer, View.GONE);
                    remoteViews.setTextViewText(AppResources.id.buttonToggle, context.getString(AppResources.string.action_disconnect));
                      
                    // The network-lock look needs both the lock flag and a non-empty failure type;
                    // either one alone gives the normal connected look.
                    if (connectionState.mUsingNetworkLock && StringUtils.isNotEmpty(connectionState.mFailureType)) {
                        remoteViews.setInt(AppResources.id.buttonIcon, "setBackgroundResource", AppResources.drawable.ic_widget_state_network_lock);
                        remoteViews.setTextViewText(AppResources.id.textState, context.getString(AppResources.string.text_network_locked));
                        remoteViews.setViewVisibility(AppResources.id.buttonErrorDetail, View.VISIBLE);
                        remoteViews.setViewPadding(AppResources.id.buttonToggle, padding, 0, padding, 0);
                    }
                    else {
                        remoteViews.setInt(AppResources.id.buttonIcon, "setBackgroundResource", AppResources.drawable.ic_widget_state_connected);
                        remoteViews.setTextViewText(AppResources.id.textState, context.getString(AppResources.string.state_connected));
                        remoteViews.setViewVisibility(AppResources.id.buttonErrorDetail, View.GONE);
                        remoteViews.setViewPadding(AppResources.id.buttonToggle, padding, 0, padding, 0);
                    }
                    
                    break;

                case 0:
                    //disconnected     
                    if (FVAppWidgetProvider.lastState != connectionState.mState) {
                        // On a transition into 0 the saved connect time is removed, the base
                        // cleared and the chronometer stopped, so the next connect starts from
                        // zero.
                        AppConfig.removePref("ConnectSuccessTime");
                        connectedSince = 0;
                        remoteViews.setChronometer(AppResources.id.chronometer, 0, null, false);
                    }
                    // The icon, hidden chronometer and visible select-server button are set on
                    // every disconnected draw, not only on the transition.
                    remoteViews.setInt(AppResources.id.buttonIcon, "setBackgroundResource", AppResources.drawable.ic_widget_state_disconnected);
                    
                    remoteViews.setViewVisibility(AppResources.id.chronometer, View.GONE);
                    remoteViews.setViewVisibility(AppResources.id.buttonSelectServer, View.VISIBLE);
                    
                    int pd = CommonUtils.dpToPx(context, 5.0F);
                    remoteViews.setViewPadding(AppResources.id.buttonToggle, pd, 0, pd, 0);
                    remoteViews.setTextViewText(AppResources.id.buttonToggle, context.getString(AppResources.string.action_connect));
                    
                    // A non-empty failure type shows "disconnected" with the error-detail button;
                    // an empty one shows the plain "not connected" text.
                    if (StringUtils.isNotEmpty(connectionState.mFailureType)) {
                        remoteViews.setTextViewText(AppResources.id.textState, context.getString(AppResources.string.state_disconnected));
                        remoteViews.setViewVisibility(AppResources.id.buttonErrorDetail, View.VISIBLE);
                    }
                    else {
                        remoteViews.setTextViewText(AppResources.id.textState, context.getString(AppResources.string.state_not_connected));
                        remoteViews.setViewVisibility(AppResources.id.buttonErrorDetail, View.GONE);
                    }
                    
                    break;
                    
                // Only mState is read here, so the bare state built in onReceive is enough to draw
                // this branch.
                default:
                    //other state
                    remoteViews.setInt(AppResources.id.buttonIcon, "setBackgroundResource", AppResources.drawable.ic_widget_state_disconnected);
                    remoteViews.setTextViewText(AppResources.id.textState, context.getString(AppResources.string.state_connecting));
                    remoteViews.setViewVisibility(AppResources.id.buttonErrorDetail, View.GONE);
                    remoteViews.setViewVisibility(AppResources.id.chronometer, View.GONE);
                    remoteViews.setViewVisibility(AppResources.id.buttonSelectServer, View.GONE);
                    remoteViews.setViewPadding(AppResources.id.buttonToggle, padding, 0, padding, 0);
                    remoteViews.setTextViewText(AppResources.id.buttonToggle, context.getString(AppResources.string.action_disconnect));
                    break;
                }
                
                // Recorded after the switch so the checks above compare with the previous draw,
                // not the current one.
                FVAppWidgetProvider.lastState = connectionState.mState;
            }

        }
        else {
            // Signed out: lastState goes back to -1, so the first state seen after signing in
            // counts as a transition.
            remoteViews.setInt(AppResources.id.buttonIcon, "setBackgroundResource", AppResources.drawable.ic_widget_state_not_signed_in);
            remoteViews.setTextViewText(AppResources.id.textState, context.getString(AppResources.string.text_not_signed_in));
            remoteViews.setViewVisibility(AppResources.id.buttonErrorDetail, View.GONE);
            remoteViews.setViewVisibility(AppResources.id.chronometer, View.GONE);
            remoteViews.setViewVisibility(AppResources.id.textCurrentServerTitle, View.GONE);
            remoteViews.setViewVisibility(AppResources.id.buttonSelectServer, View.GONE);
            remoteViews.setViewPadding(AppResources.id.buttonToggle, padding, 0, padding, 0);
            remoteViews.setTextViewText(AppResources.id.buttonToggle, context.getString(AppResources.string.action_sign_in));
            // Resetting here also means a connected state found right after sign-in saves a new
            // connect time.
            FVAppWidgetProvider.lastState = -1;
        }
        
        // Instruct the widget Managers to perform the update
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }
    
    /**
     * Called when the last instance of this widget is removed.
     */
    @Override
    public void onDisabled ( Context context)
    {
        // Logs the event with no parameters.
        Analytics.instance.logEvent("Event_WidgetDisabled", null);
    }
    
    /**
     * Called when the first instance of this widget is added.
     */
    @Override
    public void onEnabled (Context context)
    {
        // Logs the event with no parameters.
        Analytics.instance.logEvent("Event_WidgetEnabled", null);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled before the toggle action is checked.
        super.onReceive(context, intent);
        if (intent == null) {
            return;
        }
        
        // Matches the broadcast built by setToggleBroadcast.
        if (StringUtils.equals2(intent.getAction(), "com.garralia.android.fvclient.widget.FVAppWidgetProvider.ClickToggle")) {
            // A non-null intent means the user has not yet granted VPN consent, which needs an
            // activity, so the widget switches to the authorize-now prompt instead of starting.
            Intent prepareIntent = VpnService.prepare(context);
            
            if (prepareIntent != null) {
                showUnauthorized(context);
            }
            else {
                // Settings are loaded before startVpn is called, since the receiver may run
                // without the app's screens having loaded them.
                AppSettings.loadSettings();
                // After an accepted connect request (5), a state of 100 is drawn at once so the
                // widget shows connecting without waiting for the service.
                if (5 == ConnectionUtil.manager.startVpn(null)) {
                    // Only mState is set; the other fields keep their defaults. Drawing 100 also
                    // sets lastState to 100, so the later 200 is seen as a transition and starts
                    // the chronometer.
                    FVConnectionState connectionState = new FVConnectionState();
                    connectionState.mState = 100;
                    refreshWidget(connectionState);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Unlike refreshWidget, this uses the given context, a null state and no try/catch, so an
        // exception here is not caught in this method.
        for (int widgetId : appWidgetIds) 
        {
            updateWidget(context, appWidgetManager, widgetId, null);
        }
    }

    
    
}

package com.garralia.android.fvclient.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvcore.FVClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.config.AppConfig;
import app.prefs.PrefHelper;
import stubdevice.ShadowVpnServiceBuilder;
import stubserver.VpnServer;
import unnamed.ConnectionUtil;

/**
 * The service connects with the settings the app hands it, reports its state and traffic
 * through the binder and its notification, stops on the notification's Disconnect, shows a
 * refused connection with its reason and no retry, and retries a lost connection after 10 s.
 */
public class VpnServiceTest extends VpnTest {
    @Test
    public void serviceStatesFailuresAndReconnect() {
        // A refused connection: the reason is kept and no reconnect is scheduled.
        String connectPassword = AppConfig.getStringPref("ConnectPassword", "");
        AppConfig.setStringPref("ConnectPassword", "wrong");
        ConnectionUtil.manager.connect(FVApp.appContext, 1, 0L);
        assertEquals(1, deliverStarts());
        idleUntil(() -> !service.connectionStarted.get() && state().mState == FVClient.State_Stopped);
        assertEquals("auth.password", state().mFailureType);
        assertEquals(FVApp.appContext.getString(R.string.state_disconnected) + "(auth.password Wrong password)",
                state().toString(FVApp.appContext));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(0, deliverStarts());

        // Connects: state 200, the traffic of the tunnel and the foreground notification.
        AppConfig.setStringPref("ConnectPassword", connectPassword);
        ConnectionUtil.manager.connect(FVApp.appContext, 1, 0L);
        assertEquals(1, deliverStarts());
        idleUntil(() -> state().mState == FVClient.State_Connected && state().mNetRxBytes > 0);
        assertTrue(ConnectionUtil.manager.isConnected());
        assertEquals(ShadowVpnServiceBuilder.OUTGOING.length, state().mNetTxBytes);
        assertEquals(ShadowVpnServiceBuilder.OUTGOING.length, state().mNetRxBytes);
        // The device routes to the server's end of the tunnel and uses the DNS servers it gave.
        assertTrue(ShadowVpnServiceBuilder.CONFIG.contains("route " + VpnServer.SERVER_VIP + "/32"));
        for (String dns : VpnServer.DNS.split(",")) {
            assertTrue(ShadowVpnServiceBuilder.CONFIG.contains("dns " + dns));
        }
        NotificationManager notifications = FVApp.instance.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(FVApp.appContext.getString(R.string.action_disconnect), notification.actions[0].title.toString());

        // The notification's Disconnect stops the connection without a failure.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(stop, 0, 10);
        idleUntil(() -> !service.connectionStarted.get() && shadowOf(notifications).getNotification(1) == null);
        assertEquals(FVApp.appContext.getString(R.string.state_tap_to_connect), state().toString(FVApp.appContext));

        // A connection the server drops is tried again 10 s later, as a reconnection.
        ConnectionUtil.manager.connect(FVApp.appContext, 1, 0L);
        assertEquals(1, deliverStarts());
        idleUntil(() -> state().mState == FVClient.State_Connected);
        server.vpnServer("s1").stop();
        String retrying = FVApp.appContext.getString(R.string.prompt_reconnection_attempting_reconnect);
        idleUntil(() -> !service.connectionStarted.get() && retrying.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("net", state().mFailureType);
        assertEquals(0, deliverStarts());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent retry = shadowOf(FVApp.instance).getNextStartedService();
        assertEquals("com.garralia.fvservice.start", retry.getAction());
        assertTrue(PrefHelper.getBoolean(FVApp.appContext, "PrefService", "IsReconnection", false));
    }
}

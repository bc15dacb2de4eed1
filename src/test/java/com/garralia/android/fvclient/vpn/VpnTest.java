package com.garralia.android.fvclient.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.garralia.android.fvclient.AppTest;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvcore.FVClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import app.settings.AppSettings;
import unnamed.ConnectionUtil;
import unnamed.VpnServiceConnection;

/**
 * Base of the VPN tests: a signed-in user who has allowed the app's VPN, with server s1 selected,
 * and one FVService that the app's manager is bound to. Robolectric starts no service by itself,
 * so deliverStarts() plays the system's part and hands every start request of the app to that
 * service.
 */
public abstract class VpnTest extends AppTest {
    protected ServiceController<FVService> controller;
    protected FVService service;

    @Before
    public void bindVpnService() {
        ConnectionUtil.manager.serviceBinder = null;
        ConnectionUtil.manager.bound = false;
        ConnectionUtil.manager.animationRunnable = null;
        ConnectionUtil.manager.delayedRunnable = null;
        ConnectionUtil.manager.serviceConnection = new VpnServiceConnection(ConnectionUtil.manager);
        FVClient.Instance().resetState();
        // The user has allowed the app's VPN before.
        ShadowVpnService.setPrepareResult(null);

        signIn(ACCOUNT, PASSWORD);
        AppSettings.setSelectedServerId("s1");

        controller = Robolectric.buildService(FVService.class).create();
        service = controller.get();
        Intent bind = new Intent(FVApp.appContext, FVService.class);
        shadowOf(FVApp.instance).setComponentNameAndServiceForBindService(
                new ComponentName(FVApp.appContext, FVService.class), service.onBind(bind));
        ConnectionUtil.manager.bindService();
        idleUntil(() -> ConnectionUtil.manager.isServiceAlive());
        // Earlier start requests (none is meant for this test) are dropped.
        while (shadowOf(FVApp.instance).getNextStartedService() != null) {
        }
    }

    @After
    public void stopVpnService() {
        FVService.mainHandler.removeCallbacksAndMessages(null);
        FVClient.Instance().switchStateStopped("", "");
        idleUntil(() -> !service.connectionStarted.get());
        controller.destroy();
    }

    /** Hands the app's pending start and stop requests to the service; returns how many. */
    protected int deliverStarts() {
        int n = 0;
        Intent intent;
        while ((intent = shadowOf(FVApp.instance).getNextStartedService()) != null) {
            if (intent.getComponent() != null && FVService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, ++n);
            }
        }
        return n;
    }

    /** The state as the app's own manager reads it from the service. */
    protected static FVConnectionState state() {
        return ConnectionUtil.manager.getConnectionState();
    }
}

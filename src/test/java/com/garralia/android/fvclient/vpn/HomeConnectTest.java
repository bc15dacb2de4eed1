package com.garralia.android.fvclient.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.view.FVConnectButton;
import com.garralia.android.fvcore.FVClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.config.AppConfig;
import app.util.CommonUtils;
import stubdevice.ShadowVpnServiceBuilder;

/**
 * The Home page's button connects with the selected server; a connection the server refuses
 * shows its reason on the page, an accepted one shows the state, the duration and the traffic,
 * and the button disconnects it.
 */
public class HomeConnectTest extends VpnTest {
    private MainActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tapConnect() {
        activity.findViewById(R.id.buttonOnOff).performClick();
        deliverStarts();
    }

    @Test
    public void connectFromHomeShowsStateTrafficAndRefusal() {
        String connectPassword = AppConfig.getStringPref("ConnectPassword", "");
        AppConfig.setStringPref("ConnectPassword", "wrong");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> activity.findViewById(R.id.buttonOnOff) != null);
        assertEquals(FVApp.appContext.getString(R.string.state_tap_to_connect), text(R.id.textStatusContent));
        FVConnectButton button = (FVConnectButton) activity.findViewById(R.id.buttonOnOff);

        // Refused: the page shows the failure with the server's reason.
        tapConnect();
        idleUntil(() -> !service.connectionStarted.get() && state().mState == FVClient.State_Stopped
                && activity.findViewById(R.id.textMessageContent).getVisibility() == View.VISIBLE);
        assertEquals(FVApp.appContext.getString(R.string.state_disconnected), text(R.id.textStatusContent));
        assertEquals("(auth.password Wrong password)", text(R.id.textMessageContent));

        // Accepted: connected, the time since connecting and the tunnel's traffic both ways.
        AppConfig.setStringPref("ConnectPassword", connectPassword);
        tapConnect();
        String traffic = CommonUtils.formatBytes(ShadowVpnServiceBuilder.OUTGOING.length);
        idleUntil(() -> state().mNetRxBytes > 0 && traffic.equals(text(R.id.textNetRxBytes)));
        assertEquals(FVConnectButton.ConnectStatus.Connected, button.getConnectStatus());
        assertEquals(traffic, text(R.id.textNetTxBytes));
        assertTrue(text(R.id.textStatusContent), text(R.id.textStatusContent).matches("00:00:\\d\\d"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textMessageContent).getVisibility());

        // The button disconnects.
        tapConnect();
        idleUntil(() -> button.getConnectStatus() == FVConnectButton.ConnectStatus.Disconnected);
        assertEquals(FVApp.appContext.getString(R.string.state_tap_to_connect), text(R.id.textStatusContent));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutNetRxBytes).getVisibility());
    }
}

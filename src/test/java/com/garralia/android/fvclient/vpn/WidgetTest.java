/*
 * Drives the home-screen widget through one connect and disconnect: the toggle intent goes to the
 * provider, the single start request it causes is handed to the service by deliverStarts(), and
 * the widget's text views are read back after each step.
 */
package com.garralia.android.fvclient.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.widget.FVAppWidgetProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget shows the connection state, and its toggle connects and
 * disconnects through the app's VPN manager.
 */
public class WidgetTest extends VpnTest {
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    /**
     * Reads the text of view id inside the layout the shadow manager rendered for the widget made
     * in the test, so widgetId must be set first.
     */
    private String widgetText(int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    /**
     * The intent goes straight to a new provider's onReceive instead of being broadcast, so the
     * click is handled at once on the test thread.
     */
    private void toggle() {
        Intent click = new Intent(FVApp.appContext, FVAppWidgetProvider.class)
                .setAction("com.garralia.android.fvclient.widget.FVAppWidgetProvider.ClickToggle");
        new FVAppWidgetProvider().onReceive(FVApp.appContext, click);
    }

    @Test
    public void widgetShowsStateAndToggles() {
        widgets = shadowOf(AppWidgetManager.getInstance(FVApp.appContext));
        widgetId = widgets.createWidget(FVAppWidgetProvider.class, R.layout.layout_appwidget);
        assertEquals(FVApp.appContext.getString(R.string.state_not_connected), widgetText(R.id.textState));
        assertEquals(FVApp.appContext.getString(R.string.action_connect), widgetText(R.id.buttonToggle));
        // The server selected in VpnTest's setup is s1, so its title is the one shown.
        assertEquals("Tokyo #1", widgetText(R.id.textCurrentServerTitle));

        toggle();
        assertEquals(FVApp.appContext.getString(R.string.state_connecting), widgetText(R.id.textState));
        // The toggle only queues a start request; exactly one must reach the service for the
        // connection to come up.
        assertEquals(1, deliverStarts());
        idleUntil(() -> FVApp.appContext.getString(R.string.state_connected).equals(widgetText(R.id.textState)));
        assertEquals(FVApp.appContext.getString(R.string.action_disconnect), widgetText(R.id.buttonToggle));

        toggle();
        idleUntil(() -> !service.connectionStarted.get()
                && FVApp.appContext.getString(R.string.state_not_connected).equals(widgetText(R.id.textState)));
        assertEquals(FVApp.appContext.getString(R.string.action_connect), widgetText(R.id.buttonToggle));
    }
}

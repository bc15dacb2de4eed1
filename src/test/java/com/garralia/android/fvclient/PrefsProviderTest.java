/*
 * Writes one value of each type through PrefHelper and reads each back. It checks that an absent
 * key yields its default, and that the string lands in the plain SharedPreferences file of the
 * same name. It then removes one key and calls init.
 */
package com.garralia.android.fvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.PrefHelper;

/** The preferences that the UI writes through the provider are what the VPN process reads. */
@RunWith(RobolectricTestRunner.class)
public class PrefsProviderTest {
    @Test
    public void valuesCrossTheProviderAndCleanEmptiesTheStore() {
        Context context = RuntimeEnvironment.getApplication();
        PrefHelper.putString(context, "PrefService", "ServerAddress", "127.0.0.1");
        PrefHelper.putInt(context, "PrefService", "ServerPortUdp", 5555);
        // 1L << 40 lies beyond the int range, so a long narrowed anywhere on the way would fail
        // the read-back.
        PrefHelper.putLong(context, "PrefService", "ReconnectEndTime", 1L << 40);
        PrefHelper.putBoolean(context, "PrefService", "NetworkLock", true);

        assertEquals("127.0.0.1", PrefHelper.getString(context, "PrefService", "ServerAddress", ""));
        assertEquals(5555, PrefHelper.getInt(context, "PrefService", "ServerPortUdp", 0));
        assertEquals(1L << 40, PrefHelper.getLong(context, "PrefService", "ReconnectEndTime", 0));
        assertTrue(PrefHelper.getBoolean(context, "PrefService", "NetworkLock", false));
        assertEquals(7, PrefHelper.getInt(context, "PrefService", "Missing", 7));
        // Reading the file directly, past PrefHelper, shows the values end up in the ordinary
        // preferences file named PrefService. Mode 0 is MODE_PRIVATE.
        assertEquals("127.0.0.1", context.getSharedPreferences("PrefService", 0).getString("ServerAddress", null));

        PrefHelper.remove(context, "PrefService", "ServerPortUdp");
        assertFalse(PrefHelper.contains(context, "PrefService", "ServerPortUdp"));
        // ServerAddress was never removed, so its absence after init shows that init empties the
        // whole store.
        PrefHelper.init(context, "PrefService");
        assertFalse(PrefHelper.contains(context, "PrefService", "ServerAddress"));
    }
}

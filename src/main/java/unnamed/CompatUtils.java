/*
 * Exposes Context.registerReceiver variants and TextPaint font variation setters as static calls.
 * Each method forwards its arguments in a single call and keeps no state.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextPaint;

/**
 * Static helpers for receiver registration and text paint font variation settings.
 */
public abstract class CompatUtils {

    public static Intent registerForStickyIntent(Context context, IntentFilter filter) {
        // A null receiver registers nothing. The call only returns the current sticky intent
        // matching filter, or null if there is none.
        return context.registerReceiver(null, filter, Context.RECEIVER_EXPORTED);
    }

    public static void registerBillingReceiver(Context context, BroadcastReceiver receiver,
            IntentFilter filter, int rcvrFlags) {
        // Only senders holding the billing broadcast permission can deliver to receiver, and the
        // null scheduler runs onReceive on the main thread.
        context.registerReceiver(receiver, filter,
                "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST", null, rcvrFlags);
    }

    public static void registerReceiverWithPermission(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission) {
        // Not exported, so only this app or the system can reach receiver, and the sender must
        // also hold permission.
        context.registerReceiver(receiver, filter, permission, null, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerReceiverWithFlags(Context context, ReceiverCompat receiver,
            IntentFilter filter, int rcvrFlags) {
        context.registerReceiver(receiver, filter, rcvrFlags);
    }

    public static void resetFontVariation(TextPaint paint) {
        // Null clears any variation settings set earlier on the paint.
        paint.setFontVariationSettings(null);
    }

    public static void setFontVariation(TextPaint paint, String variation) {
        // The boolean result, which tells whether the settings applied, is discarded.
        paint.setFontVariationSettings(variation);
    }
}

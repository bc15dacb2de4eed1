/*
 * Helpers for the payment tests: waiting on started intents, finding and tapping the app's own
 * dialogs, walking view trees, and building the intent WeChat sends back after paying. The
 * started-intent helpers read and consume Robolectric's queue of activities started from the
 * application, so each intent can be seen only once. MessageDialog.dialogs is locked while it is
 * read, matching the other code that lists the app's dialogs.
 */
package com.garralia.android.fvclient.pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.aijiasuclient.wxapi.WXPayEntryActivity;
import com.garralia.android.fvclient.AppTest;
import com.garralia.android.fvclient.FVApp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.robolectric.shadows.ShadowDialog;

import unnamed.MessageDialog;

/** What the payment tests share: started intents, the app's dialogs, the page's web view, WeChat's answer. */
abstract class PayScreens extends AppTest {
    /**
     * Action of the intent that brings a payment outcome back to MainActivity; PAYMENT_RESULT is
     * the extra key holding that outcome.
     */
    static final String ON_PAYMENT_RESULT = "com.garralia.android.fvclient.activity.MainActivity.OnPaymentResult";
    static final String PAYMENT_RESULT = "com.garralia.android.fvclient.activity.MainActivity.PaymentResult";

    /** Waits for the next started activity with this action and returns its intent; others are skipped. */
    protected static Intent nextStarted(String action) {
        // A one-slot array lets the lambda store the match, since it may only capture effectively
        // final locals.
        Intent[] found = {null};
        idleUntil(() -> {
            Intent intent;
            // Drains the queue until a match, so intents with other actions are dropped, while
            // those after the match stay queued for the next call.
            while (found[0] == null && (intent = shadowOf(FVApp.instance).getNextStartedActivity()) != null) {
                if (action.equals(intent.getAction())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The app's open dialog with this message, or null. */
    protected static MessageDialog dialogWith(int messageRes) {
        return dialogWith(FVApp.instance.getString(messageRes));
    }

    protected static MessageDialog dialogWith(String message) {
        synchronized (MessageDialog.dialogs) {
            for (Object item : MessageDialog.dialogs) {
                MessageDialog dialog = (MessageDialog) item;
                // Dismissed dialogs stay skipped; String.valueOf turns a null message into the
                // text "null" rather than throwing. The match is exact, unlike dialogTextShown's
                // contains.
                if (!dialog.dismissed && message.contentEquals(String.valueOf(dialog.message))) {
                    return dialog;
                }
            }
        }
        return null;
    }

    /** Taps the dialog's Yes/OK (positive) or No (negative) button. */
    protected static void tap(MessageDialog dialog, boolean positive) {
        // The dialog tells its buttons apart only by view id, so a bare view with that id acts as
        // the tap.
        View button = new View(FVApp.instance);
        button.setId(positive ? R.id.positiveButton : R.id.negativeButton);
        dialog.onClick(button);
    }

    /** True when a shown dialog of any kind holds a text that contains this one. */
    protected static boolean dialogTextShown(String text) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null && containsText(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsText(View view, String text) {
        // A substring match, so a test can look for a detail inside a longer formatted message.
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first search returning the first WebView met, or null when the tree holds none.
     */
    protected static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The intent WeChat sends back to WXPayEntryActivity after a payment: the PayResp fields in
     * WeChat's message envelope, with the envelope's checksum.
     */
    protected static Intent weChatPayAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // PayResp writes its own fields, errCode among them, into the bundle that becomes the
        // intent's extras.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=wx0000000000000000";
        int sdkVersion = 0x28000000;
        String appPackage = "com.tencent.mm";
        Intent intent = new Intent(FVApp.instance, WXPayEntryActivity.class);
        intent.putExtras(extras);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", appPackage);
        // The checksum is the MD5 hex of characters 1 to 8 of content, the version as decimal
        // digits, the package and a fixed suffix, stored as UTF-8 bytes.
        String checksum = md5Hex((content + sdkVersion + appPackage + "mMcShCsTr").substring(1, 9));
        intent.putExtra("_mmessage_checksum", checksum.getBytes(StandardCharsets.UTF_8));
        return intent;
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger with sign 1 reads the digest as positive, and %032x pads leading zeros so
            // the result is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so reaching here means a broken runtime rather
            // than a test result.
            throw new AssertionError(e);
        }
    }
}

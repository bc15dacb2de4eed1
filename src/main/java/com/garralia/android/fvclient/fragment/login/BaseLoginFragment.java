/*
 * Base for fragments hosted by LoginActivity: it caches the host in onCreate and reports page
 * start and end to analytics under the concrete class name. It also provides helpers to check and
 * focus input fields and to build the anti-fraud and agreement texts, whose taps navigate through
 * the cached activity. loginActivity is null until onCreate runs.
 */
package com.garralia.android.fvclient.fragment.login;

import app.config.AppConfig;
import app.util.CommonUtils;
import app.util.SpanClickMovementMethod;
import app.util.StringUtils;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.NavLoginGraphDirections;
import com.garralia.android.fvclient.activity.LoginActivity;

import unnamed.Analytics;

public abstract class BaseLoginFragment extends Fragment {
    protected LoginActivity loginActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireActivity throws if the fragment is not attached, and the cast throws if the host
        // is not a LoginActivity.
        loginActivity = (LoginActivity) requireActivity();
    }

    @Override
    public void onPause() {
        // pageEnd runs before super.onPause and pageStart after super.onResume, so each pair spans
        // the time the page is visible.
        Analytics.instance.pageEnd(getClass().getName());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.instance.pageStart(getClass().getName());
    }

    protected void requestFocusLater(EditText editText) {
        // Posting defers the focus request until the view's message queue runs it, after the
        // current layout pass.
        editText.post(editText::requestFocus);
    }

    boolean isValidInput(EditText editText) {
        if (editText.getText() == null)
            return false;

        String s = editText.getText().toString().trim();

        // the secondary account format is only accepted outside restricted mode
        return StringUtils.isNotEmpty(s) && (CommonUtils.isPhoneNumber(s) || !FVApp.isRestrictedAccountMode() && CommonUtils.isEmail(s));
    }

    /**
     * True when the field holds text that is not blank after trimming; the format is not checked.
     */
    static boolean hasText(EditText editText) {
        return editText.getText() != null && StringUtils.isNotBlank(editText.getText().toString());
    }

    /**
     * Shows the anti-fraud hint; a tap opens the anti-fraud page.
     */
    void setupAntiFraudText(TextView antiFraudText) {
        antiFraudText.setVisibility(View.VISIBLE);
        antiFraudText.setText(R.string.text_anti_fraud_tips);
        antiFraudText.setOnClickListener(v ->
                loginActivity.navigate(NavLoginGraphDirections.toAntiFraudFragment(AppConfig.antiFraudUrl)));
    }

    void setAgreementText(TextView agreeText) {
        agreeText.setVisibility(View.VISIBLE);

        // Only the first link is kept as a terms link; clearSpans removes every other span. A
        // string with no link is shown with its spans intact.
        Spanned spannedAgreement = StringUtils.fromHtml(getString(R.string.text_login_agreement));
        URLSpan[] spans = spannedAgreement.getSpans(0, spannedAgreement.length(), URLSpan.class);
        if (spans.length == 0) {
            agreeText.setText(spannedAgreement);
            return;
        }

        URLSpan span = spans[0];

        SpannableStringBuilder agreement = new SpannableStringBuilder(spannedAgreement);
        agreement.clearSpans();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                loginActivity.navigate(NavLoginGraphDirections.toTermsFragment(AppConfig.agreementUrl));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overriding without calling super sets only the link color, so the default
                // underline is not drawn.
                ds.setColor(ds.linkColor);
            }
        };
        agreement.setSpan(clickableSpan, spannedAgreement.getSpanStart(span), spannedAgreement.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setMovementMethod makes the TextView clickable, so the clickable and long-clickable
        // flags must be turned off after it; the transparent highlight hides the tap flash.
        agreeText.setMovementMethod(SpanClickMovementMethod.getInstance());
        agreeText.setHighlightColor(ContextCompat.getColor(loginActivity, android.R.color.transparent));
        agreeText.setClickable(false);
        agreeText.setLongClickable(false);

        agreeText.setText(agreement);
    }
}

/*
 * Drives the reset-password screen: it binds the layout's views, requests a captcha when the view
 * is created, sends a verification code to a phone number or email address, and then submits the
 * account, code and new password to the server. Every server call goes through FVNetClient to
 * /client.php, and each returned request id is kept in a field, where a nonzero id blocks a repeat
 * call and onPause cancels all three. The end time of the resend countdown is stored in AppConfig
 * as an elapsedRealtime value, so onResume can rebuild the timer when the screen comes back.
 * Validation switches each field between cached error and normal backgrounds.
 */
package com.garralia.android.fvclient.fragment.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.view.DrawableEditText;
import com.garralia.android.fvcore.FVNetClient;

import java.util.regex.Pattern;

import app.config.AppConfig;
import unnamed.EditorActionListener;
import unnamed.FieldFocusListener;
import unnamed.FormTextWatcher;
import unnamed.FragmentAction;
import unnamed.HttpCallback;
import unnamed.KeyboardUtils;
import unnamed.Log2;
import app.util.Logger;
import unnamed.MessageDialog;
import unnamed.PasswordRightIconListener;
import unnamed.ProgressDispatcher;
import unnamed.RequestParams;
import app.util.CommonUtils;
import unnamed.RightIconClickListener;
import app.util.StringUtils;
import unnamed.TitleClickListener;
import unnamed.VerificationCountdownTimer;

public class ResetPasswordFragment extends BaseLoginFragment implements View.OnClickListener {
    public ImageView backImage;
    public TextView titleText;
    public TextView accountTitleText;
    public DrawableEditText accountEditText;
    public TextView accountInvalidText;
    public DrawableEditText captchaEditText;
    public View captchaRefreshLayout;
    public ImageView captchaImage;
    public View refreshCaptchaText;
    public View verificationCodeLayout;
    public DrawableEditText verificationCodeEditText;
    public TextView getVerificationCodeButton;
    public DrawableEditText passwordEditText;
    public TextView passwordInvalidText;
    public TextView resetPasswordButton;
    /**
     * These four drawables start as null and are loaded by validateAccount or validatePassword the
     * first time that state is shown, then reused on later calls.
     */
    public Drawable normalAccountBackground;
    public Drawable errorAccountBackground;
    public Drawable normalPasswordBackground;
    public Drawable errorPasswordBackground;

    public boolean isFirstShow = true;
    /**
     * A request id of zero means no request is tracked. requestCaptcha, the get-code branch of
     * onClick and resetPassword each refuse to start a call while their own id is nonzero.
     */
    public int captchaRequestId;
    public int resetRequestId;
    public int verifyCodeRequestId;
    /**
     * Built in onResume from the stored end time and cancelled in onPause, so it only runs while
     * the fragment is resumed.
     */
    public VerificationCountdownTimer countdownTimer;

    public int unusedCounter;
    public long lastRequestTime;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);

        backImage = view.findViewById(R.id.imageBack);
        titleText = view.findViewById(R.id.textTitle);
        accountTitleText = view.findViewById(R.id.textTitleAccount);
        accountEditText = view.findViewById(R.id.textAccount);
        accountInvalidText = view.findViewById(R.id.textAccountInvalid);
        captchaEditText = view.findViewById(R.id.textCaptcha);
        captchaRefreshLayout = view.findViewById(R.id.layoutRefreshCaptcha);
        captchaImage = view.findViewById(R.id.imageCaptcha);
        refreshCaptchaText = view.findViewById(R.id.textRefreshCaptcha);
        verificationCodeLayout = view.findViewById(R.id.layoutVerificationCode);
        verificationCodeEditText = view.findViewById(R.id.textVerificationCode);
        getVerificationCodeButton = view.findViewById(R.id.buttonGetVerificationCode);
        passwordEditText = view.findViewById(R.id.textPassword);
        passwordInvalidText = view.findViewById(R.id.textPasswordInvalid);
        resetPasswordButton = view.findViewById(R.id.buttonResetPassword);

        //设置点击事件
        backImage.setOnClickListener(this);
        // The edit texts get click listeners as well, so a tap on any of them goes to onClick,
        // which opens the soft keyboard for that view.
        accountEditText.setOnClickListener(this);
        captchaEditText.setOnClickListener(this);
        captchaRefreshLayout.setOnClickListener(this);
        verificationCodeEditText.setOnClickListener(this);
        getVerificationCodeButton.setOnClickListener(this);
        passwordEditText.setOnClickListener(this);
        resetPasswordButton.setOnClickListener(this);

        // The account field takes either a phone number or an email address, so its title, hint
        // and error text come from the phone-or-email strings.
        accountTitleText.setHint(R.string.title_phone_number_or_email);
        accountEditText.setHint(R.string.prompt_phone_number_or_email);
        accountInvalidText.setText(R.string.prompt_phone_number_or_email_invalid);

        // The first watcher, mode 0, sees edits in all four fields.
        FormTextWatcher inputWatcher = new FormTextWatcher(this, 0);
        accountEditText.addTextChangedListener(inputWatcher);
        captchaEditText.addTextChangedListener(inputWatcher);
        verificationCodeEditText.addTextChangedListener(inputWatcher);
        passwordEditText.addTextChangedListener(inputWatcher);

        // A second watcher, mode 1, is added to the account and captcha fields only, so edits
        // there reach both watchers.
        inputWatcher = new FormTextWatcher(this, 1);
        accountEditText.addTextChangedListener(inputWatcher);
        captchaEditText.addTextChangedListener(inputWatcher);

        //从Arguments获取AccountName
        Bundle arguments = getArguments();
        // The account name passed in the navigation arguments is trimmed and used to fill the
        // account field. A missing or null value is logged through Log2.
        if (arguments != null) {
            ResetPasswordFragmentArgs args = new ResetPasswordFragmentArgs();
            arguments.setClassLoader(ResetPasswordFragmentArgs.class.getClassLoader());
            if (arguments.containsKey("accountName")) {
                String accountName = arguments.getString("accountName");
                if (accountName != null) {
                    args.arguments.put("accountName", accountName);
                } else {
                    Log2.argumentError("Argument \"accountName\" is marked as non-null but was passed a null value.");
                    args = null;
                }
            } else {
                Log2.argumentError("Required argument \"accountName\" is missing and does not have an android:defaultValue");
                args = null;
            }
            accountEditText.setText(args.getAccountName().trim());
        }

        accountEditText.setOnClickRightIconListener(new RightIconClickListener(25));
        verificationCodeEditText.setOnFocusChangeListener(new FieldFocusListener(this, 0));
        accountEditText.setOnFocusChangeListener(new FieldFocusListener(this, 1));
        passwordEditText.setOnFocusChangeListener(new FieldFocusListener(this, 2));
        passwordEditText.setOnClickRightIconListener(new PasswordRightIconListener(11, this));
        passwordEditText.setOnEditorActionListener(new EditorActionListener(loginActivity, new FragmentAction(this, 1)));
        titleText.setOnClickListener(new TitleClickListener(2, this));

        // Each time the view is created, a new captcha request starts; requestCaptcha skips it if
        // one is already in flight.
        requestCaptcha();

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The stored value is an absolute elapsedRealtime end time. For example, an end time of
        // 90000 ms read at 60000 ms leaves 30000 ms, so the timer resumes with 30 s left. A stored
        // 0 or a past time gives zero or less, and the button is enabled again.
        long remainingTime = AppConfig.getLongPref("ResetPasswordVerificationCountdownEndTimeV2", 0) - SystemClock.elapsedRealtime();
        if (remainingTime > 0) {
            //还有倒计时,继续倒计时
            countdownTimer = new VerificationCountdownTimer(this, remainingTime, 1);
            countdownTimer.start();
            // The button stays disabled while the countdown runs.
            getVerificationCodeButton.setEnabled(false);
        } else {
            //無倒计时,显示可发送验证码
            getVerificationCodeButton.setEnabled(true);
            getVerificationCodeButton.setText(R.string.action_get_verification_code);
        }
    }

    @Override
    public final void onPause() {
        // All three tracked requests are cancelled before super.onPause, so their callbacks do not
        // arrive while the fragment is paused.
        FVNetClient.Instance().httpRequestCancel(resetRequestId);
        FVNetClient.Instance().httpRequestCancel(verifyCodeRequestId);
        FVNetClient.Instance().httpRequestCancel(captchaRequestId);

        // The field is read into a local once, then null-checked and cancelled; it stays null
        // until onResume has built a timer.
        VerificationCountdownTimer timer = countdownTimer;
        if (timer != null) {
            timer.cancel();
        }

        super.onPause();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // A tap on any of the four input fields only opens the keyboard for that field.
            case R.id.textVerificationCode:
            case R.id.textAccount:
            case R.id.textCaptcha:
            case R.id.textPassword:
                KeyboardUtils.showKeyboard(v);
                break;

            case R.id.imageBack:
                // Goes back one step in the navigation graph hosted in the activity's loginContent
                // container.
                Navigation.findNavController(loginActivity, R.id.loginContent).navigateUp();
                break;

            case R.id.layoutRefreshCaptcha:
                requestCaptcha();
                break;

            case R.id.buttonGetVerificationCode:
                // A nonzero id means a code request is still tracked, so repeated taps send
                // nothing.
                if (verifyCodeRequestId != 0) {
                    Logger.debug("Ignore Verification request");
                    break;
                }

                String accountName = accountEditText.getText() == null ? "" : accountEditText.getText().toString().trim();
                String captchaText = captchaEditText.getText() == null ? "" : captchaEditText.getText().toString().trim();

                if (StringUtils.isBlank(accountName)
                        || StringUtils.isBlank(captchaText)) {
                    Logger.debug("Input content is empty, return");
                    break;
                }

                String mode;
                if (Pattern.matches("^1\\d{10}$", accountName)) {
                    accountName = "+86-" + accountName;
                    mode = "mobile";
                } else {
                    mode = "email";
                }

                // The button is blocked here as well as by onResume. If the stored end time is
                // 50000 ms and elapsedRealtime is 42000 ms, the tap is ignored.
                if (AppConfig.getLongPref("ResetPasswordVerificationCountdownEndTimeV2", 0) > SystemClock.elapsedRealtime()) {
                    Logger.debug("Less than countdown time from the last receive, ignore");
                    break;
                }

                // The same progress dialog is passed to the HttpCallback below, so the callback
                // holds the dialog that was opened for this request.
                MessageDialog dialog = MessageDialog.showProgress(R.string.prompt_sending, new FragmentAction(this, 3));

                RequestParams requestParams = new RequestParams(AppConfig.baseParams);
                requestParams.put("ClientApiVerifyCode/SendVerifyCode", "cmd");
                requestParams.put(mode, "Mode");
                requestParams.put("ResetPassword", "Usage");
                requestParams.put(captchaText, "CaptchaText");
                requestParams.put(accountName, "AccountName");
                // The query string is built from a copy of AppConfig.baseParams plus the command,
                // mode, usage, captcha text and account. The returned id is stored so that later
                // taps are blocked.
                verifyCodeRequestId = FVNetClient.Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(requestParams), new HttpCallback(this, dialog, 1));
                break;

            case R.id.buttonResetPassword:
                // The keyboard is hidden first so it does not cover any error text that validation
                // shows.
                KeyboardUtils.hideKeyboard(loginActivity);
                resetPassword();
                break;
        }

    }

    /**
     * When suppressError is true the error state is never shown, only cleared, but the real
     * validity is still returned. Both backgrounds are loaded once on first use and then cached.
     */
    public final boolean validateAccount(boolean suppressError) {
        boolean accountValid = hasText(accountEditText);
        if (!suppressError && !accountValid) {
            Drawable errorBackground;
            if ((errorBackground = errorAccountBackground) == null) {
                errorBackground = loginActivity.getDrawable(R.drawable.shape_erroredittext_bg_error);
                errorAccountBackground = errorBackground;
            }

            accountEditText.setBackground(errorBackground);
            accountInvalidText.setVisibility(View.VISIBLE);
        } else {
            Drawable normalBackground;
            if ((normalBackground = normalAccountBackground) == null) {
                normalBackground = loginActivity.getDrawable(R.drawable.selector_erroredittext_bg_normal);
                normalAccountBackground = normalBackground;
            }

            accountEditText.setBackground(normalBackground);
            accountInvalidText.setVisibility(View.GONE);
        }

        return accountValid;
    }

    public final boolean validatePassword(boolean suppressError) {
        boolean passwordValid = false;
        // The length is measured after trimming. "  abcdefg  " trims to seven characters and
        // fails, while any 8 to 20 characters pass.
        String passwordString = passwordEditText.getText() == null ? "" : passwordEditText.getText().toString().trim();
        if (StringUtils.isNotBlank(passwordString)) {
            if (passwordString.length() >= 8
                    && passwordString.length() <= 20) {
                passwordValid = true;
            }
        }

        // When the password is invalid and errors are not suppressed, the error state is shown;
        // every other case restores the normal background and hides the error text.
        if (!suppressError && !passwordValid) {
            Drawable errorBackground;
            if ((errorBackground = errorPasswordBackground) == null) {
                errorBackground = loginActivity.getDrawable(R.drawable.shape_erroredittext_bg_error);
                errorPasswordBackground = errorBackground;
            }

            passwordEditText.setBackground(errorBackground);
            passwordInvalidText.setVisibility(View.VISIBLE);
        } else {
            Drawable normalBackground;
            if ((normalBackground = normalPasswordBackground) == null) {
                normalBackground = loginActivity.getDrawable(R.drawable.selector_erroredittext_bg_normal);
                normalPasswordBackground = normalBackground;
            }

            passwordEditText.setBackground(normalBackground);
            passwordInvalidText.setVisibility(View.GONE);
        }

        return passwordValid;
    }

    public final void requestCaptcha() {
        // Only one captcha request can be tracked at a time, so a refresh tap during a pending
        // request is dropped.
        if (captchaRequestId != 0) {
            Logger.debug("Captcha is requesting, ignore");
            return;
        }

        RequestParams requestParams = new RequestParams(AppConfig.baseParams);
        requestParams.put("ClientApiVerifyCode/Captcha", "cmd");
        requestParams.put("ResetPassword", "Usage");

        // Unlike the other two calls, no progress dialog is opened here; the response goes to a
        // ProgressDispatcher with code 2.
        captchaRequestId = FVNetClient.Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(requestParams), new ProgressDispatcher(this, 2));
    }

    public final boolean isInputComplete() {
        // Any null Editable makes the form incomplete before the text is read, so the toString
        // calls below cannot fail.
        if (accountEditText.getText() == null || captchaEditText.getText() == null
                || verificationCodeEditText.getText() == null || passwordEditText.getText() == null) {
            return false;
        }

        String captchaText = captchaEditText.getText().toString().trim();
        String verifyCode = verificationCodeEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        // Only presence is checked here. A seven-character password still counts as complete, and
        // validatePassword rejects it later when the reset is submitted.
        return hasText(accountEditText) && StringUtils.isNotBlank(captchaText)
                && StringUtils.isNotBlank(verifyCode)
                && StringUtils.isNotBlank(password);
    }

    public final void resetPassword() {
        String mode;
        String accountName;
        String verificationCode;
        String password;

        View currentFocus;
        // Focus is taken off the field that holds it and moved to the button, so that field loses
        // focus before validation runs.
        if ((currentFocus = loginActivity.getCurrentFocus()) != null) {
            currentFocus.clearFocus();
        }
        resetPasswordButton.requestFocus();

        // Non-short-circuit so both fields show their error state
        if (!validateAccount(false) | !validatePassword(false)) {
            return;
        }

        // This check comes after validation, so the field errors still appear while a reset is
        // pending.
        if (resetRequestId != 0) {
            Logger.debug("mIsResetting == true, ignore reset");
            return;
        }

        accountName = accountEditText.getText() == null ? "" : accountEditText.getText().toString().trim();
        verificationCode = verificationCodeEditText.getText() == null ? "" : verificationCodeEditText.getText().toString().trim();
        password = passwordEditText.getText() == null ? "" : passwordEditText.getText().toString().trim();

        // The captcha is not checked or sent here; the reset call needs only the account, the
        // emailed or texted code and the new password.
        if (StringUtils.isBlank(accountName) || StringUtils.isBlank(verificationCode) || StringUtils.isBlank(password)) {
            Logger.debug("Input content is empty, return");
            return;
        }

        // The account is normalized the same way as in the code request, so both calls send the
        // same account string and mode.
        if (Pattern.matches("^1\\d{10}$", accountName)) {
            accountName = "+86-" + accountName;
            mode = "mobile";
        } else {
            mode = "email";
        }

        RequestParams requestParams = new RequestParams(AppConfig.baseParams);
        requestParams.put("ClientApiUser/ResetPassword", "cmd");
        requestParams.put(mode, "Mode");
        requestParams.put(accountName, "AccountName");
        requestParams.put(verificationCode, "VerifyCode");
        requestParams.put(password, "NewPassword");

        MessageDialog dialog = MessageDialog.showProgress(R.string.prompt_resetting,
                new FragmentAction(this, 0));
        // The progress dialog and the request id belong together: the HttpCallback receives the
        // dialog, and the id blocks resetPassword until it is cleared.
        resetRequestId = FVNetClient.Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(requestParams)
                , new HttpCallback(this, dialog, 0));
    }
}

/*
 * Drives the phone-number sign-up screen: it binds the form views, validates the phone and
 * password fields, requests a captcha, asks the server to send an SMS verification code and
 * submits the registration to /client.php through FVNetClient. Each of the send, captcha and
 * register calls is guarded by its stored request id, so while that id is nonzero a repeat tap is
 * ignored, and onDestroy cancels every stored request along with the countdown timer. The resend
 * countdown is rebuilt on every resume from the RegisterVerificationCountdownEndTimeV2 preference,
 * compared against SystemClock.elapsedRealtime. Once the window has focus after a resume, a
 * bracketed code on the clipboard is copied into an empty invitation field.
 */
package com.garralia.android.fvclient.fragment.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.view.DrawableEditText;
import com.garralia.android.fvcore.FVNetClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AgreementDialog;
import unnamed.Analytics;
import app.config.AppConfig;
import unnamed.ClickListener;
import unnamed.EditorActionListener;
import unnamed.FieldFocusListener;
import unnamed.FormTextWatcher;
import unnamed.FragmentAction;
import unnamed.HttpCallback;
import unnamed.KeyboardUtils;
import app.util.Logger;
import unnamed.MessageDialog;
import unnamed.PasswordRightIconListener;
import unnamed.ProgressDispatcher;
import unnamed.RequestParams;
import app.util.CommonUtils;
import unnamed.RightIconClickListener;
import app.util.StringUtils;
import unnamed.VerificationCountdownTimer;
import unnamed.WindowFocusListener;

public class RegisterFragment extends BaseLoginFragment implements View.OnClickListener {

    public TextView mTitle;
    
    public TextView mButtonHaveAccount;
    public TextView mTitleAccount;
    public DrawableEditText mTextAccount;
    public TextView mTextAccountInvalid;
    public DrawableEditText mTextCaptcha;
    public View mLayoutRefreshCaptcha;
    public ImageView captchaImage;
    public View refreshCaptchaText;
    public View mLayoutVerificationCode;
    public DrawableEditText mTextVerificationCode;
    public TextView mButtonGetVerificationCode;
    public View mLayoutInvitationCode;
    public DrawableEditText mTextInvitationCode;
    public DrawableEditText mTextPassword;
    public TextView mTextPasswordInvalid;
    public View mLayoutAgree;
    public CheckBox mCheckBoxAgree;
    public TextView mTextPrivacyUrlAndTerms;
    public TextView mTextAntiFraud;
    public TextView mButtonRegister;
    public TextView mButtonCannotReceiveVerificationCode;

    /**
     * Ids returned by FVNetClient.appHttpRequestParams. onClick, submitRegister and refreshCaptcha
     * return early while their id is nonzero, and onDestroy passes all four ids to
     * httpRequestCancel.
     */
    public int mDomainRequestId;
    public int mSendRequestId;
    public int captchaRequestId;
    public int mRegisterRequestId;
    /**
     * Replaced on each resume that finds time left on the stored countdown, and cancelled in
     * onDestroy.
     */
    public VerificationCountdownTimer mVerificationCountdownTimer;
    /**
     * Set only when onResume finds that the window lacks focus; removeWindowFocusListener detaches
     * it in onPause and before a new one is made.
     */
    public WindowFocusListener mWindowFocusListener;
    public boolean mIsFirstRefreshCaptcha = true;
    /**
     * Filled lazily by the first setAccountValid or setPasswordValid call that needs them; the
     * account and password fields each keep their own pair.
     */
    public Drawable mOkBackground;
    public Drawable mErrorBackground;
    public Drawable mPasswordOkBackground;
    public Drawable mPasswordErrorBackground;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register, container, false);

        mButtonHaveAccount = view.findViewById(R.id.buttonHaveAccount);

        mTitle = view.findViewById(R.id.textTitleRegister);
        mTitleAccount = view.findViewById(R.id.textTitleAccount);
        mTextAccount = view.findViewById(R.id.textAccount);
        mTextAccountInvalid = view.findViewById(R.id.textAccountInvalid);

        mTextCaptcha = view.findViewById(R.id.textCaptcha);
        mLayoutRefreshCaptcha = view.findViewById(R.id.layoutRefreshCaptcha);
        captchaImage = view.findViewById(R.id.imageCaptcha);
        refreshCaptchaText = view.findViewById(R.id.textRefreshCaptcha);

        mLayoutVerificationCode = view.findViewById(R.id.layoutVerificationCode);
        mTextVerificationCode = view.findViewById(R.id.textVerificationCode);
        mButtonGetVerificationCode = view.findViewById(R.id.buttonGetVerificationCode);

        mLayoutInvitationCode = view.findViewById(R.id.layoutInvitationCode);
        mTextInvitationCode = view.findViewById(R.id.textInvitationCode);

        mTextPassword = view.findViewById(R.id.textPassword);
        mTextPasswordInvalid = view.findViewById(R.id.textPasswordInvalid);

        mLayoutAgree = view.findViewById(R.id.layoutAgree);
        mCheckBoxAgree = view.findViewById(R.id.checkBoxAgree);
        mTextPrivacyUrlAndTerms = view.findViewById(R.id.textPrivacyUrlAndTerms);
        mTextAntiFraud = view.findViewById(R.id.textAntiFraud);
        mButtonRegister = view.findViewById(R.id.buttonRegister);
        mButtonCannotReceiveVerificationCode = view.findViewById(R.id.buttonCannotReceiveVerificationCode);

        String appName = getString(R.string.app);
        mTitle.setText(getString(R.string.title_register, new Object[] {appName}));

        // The layout's account field is turned into a phone field here: title, hint, phone
        // keyboard and the invalid-number message.
        mTitleAccount.setText(R.string.title_phone_number);
        mTextAccount.setHint(R.string.prompt_phone_number);
        mTextAccount.setInputType(InputType.TYPE_CLASS_PHONE);
        mTextAccountInvalid.setText(R.string.prompt_phone_number_invalid);

        mTextVerificationCode.setHint(R.string.prompt_enter_sms_verification_code);

        // Forced visible because copyInvitationCode does nothing unless this layout is visible.
        mLayoutInvitationCode.setVisibility(View.VISIBLE);
        mTextInvitationCode.setOnClickListener(this);

        requestFocusLater(mTextAccount);


        mButtonHaveAccount.setOnClickListener(this);

        mTextAccount.setOnClickListener(this);
        mTextCaptcha.setOnClickListener(this);
        mLayoutRefreshCaptcha.setOnClickListener(this);
        mTextVerificationCode.setOnClickListener(this);
        mButtonGetVerificationCode.setOnClickListener(this);

        mTextPassword.setOnClickListener(this);

        mButtonRegister.setOnClickListener(this);
        mButtonCannotReceiveVerificationCode.setOnClickListener(this);

        // One watcher listens to account, captcha, verification code and password; the second,
        // built with 1, only to account and captcha.
        FormTextWatcher accountAndPasswordTextWatcher = new FormTextWatcher(this, 0);
        mTextAccount.addTextChangedListener(accountAndPasswordTextWatcher);
        mTextCaptcha.addTextChangedListener(accountAndPasswordTextWatcher);
        mTextVerificationCode.addTextChangedListener(accountAndPasswordTextWatcher);
        mTextPassword.addTextChangedListener(accountAndPasswordTextWatcher);

        FormTextWatcher registerButtonTextWatcher = new FormTextWatcher(this, 1);
        mTextAccount.addTextChangedListener(registerButtonTextWatcher);
        mTextCaptcha.addTextChangedListener(registerButtonTextWatcher);

        mTextAccount.setOnClickRightIconListener(new RightIconClickListener(24));
        mTextVerificationCode.setOnFocusChangeListener(new FieldFocusListener(this, 0));
        mTextAccount.setOnFocusChangeListener(new FieldFocusListener(this, 1));
        mTextPassword.setOnFocusChangeListener(new FieldFocusListener(this, 2));

        mTextPassword.setOnClickRightIconListener(new PasswordRightIconListener(10, this));
        mTextPassword.setOnEditorActionListener(new EditorActionListener(loginActivity, new FragmentAction(this, 1)));

        // The first captcha request starts as soon as the view is built; the captchaRequestId
        // guard stops taps on the refresh layout from starting a second one while it is pending.
        refreshCaptcha();
        mLayoutAgree.setOnClickListener(new ClickListener(1, this));

        loginActivity.setAgreementText(mTextPrivacyUrlAndTerms, getString(R.string.text_submitting_agree, new Object[] {appName}));

        setupAntiFraudText(mTextAntiFraud);

        return view;
    }

    /**
     * Fills an empty invitation code from a code in brackets on the clipboard.
     */
    public final void copyInvitationCode() {
        if(mLayoutInvitationCode.getVisibility() == View.VISIBLE) {
            CharSequence invitationCode = mTextInvitationCode.getText();
            // Only an empty field is filled, so a code the user typed is never overwritten by the
            // clipboard.
            if(invitationCode == null || invitationCode.length() <= 0) {
                // Matches a full-width 【 or an ASCII [, then 1 to 20 ASCII letters or digits, then
                // 】 or ]; the brackets need not pair, so both "【AB12】" and "[AB12】" yield AB12.
                String pattern = "[【\\[]([0-9a-zA-Z]{1,20})[】\\]]";
                Pattern r = Pattern.compile(pattern);

                ClipboardManager clipboardManager = (ClipboardManager)FVApp.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboardManager != null && clipboardManager.hasPrimaryClip()) {
                    CharSequence clipText = null;
                    // Clipboard reads can throw, so any failure is logged and handled like an
                    // empty clipboard.
                    try {
                        ClipData clipData = clipboardManager.getPrimaryClip();
                        if (clipData != null && clipData.getItemCount() != 0) {
                            ClipData.Item item = clipData.getItemAt(0);
                            // coerceToText turns the first clip item into text even when it holds
                            // a URI or intent rather than plain text.
                            clipText = item.coerceToText(FVApp.appContext);
                        }
                    } catch (Exception e) {
                        Logger.error("read clipboard failed", e);
                    }
                    if(clipText != null && clipText.length() != 0) {
                        Matcher m = r.matcher(clipText);
                        // find takes the first bracketed code anywhere in the text, for example
                        // "code [X9Y8] here" puts X9Y8, without brackets, into the field.
                        if (m.find()) {
                            mTextInvitationCode.setText(m.group(1));
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPause() {
        removeWindowFocusListener();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The stored end time is in elapsedRealtime milliseconds; for example, an end time of
        // 100000 read at 70000 leaves 30000 ms, so the timer runs 30 seconds and the button stays
        // disabled. The default 0 gives a negative remainder and re-enables the button.
        long endTime = AppConfig.getLongPref("RegisterVerificationCountdownEndTimeV2", 0);
        long remainingTime = endTime - SystemClock.elapsedRealtime();
        if(remainingTime > 0) {
            // The old timer is cancelled before being replaced so two countdowns never drive the
            // button at once.
            if(mVerificationCountdownTimer != null) {
                mVerificationCountdownTimer.cancel();
            }
            mVerificationCountdownTimer = new VerificationCountdownTimer(this, remainingTime, 0);
            mVerificationCountdownTimer.start();
            mButtonGetVerificationCode.setEnabled(false);
        } else {
            mButtonGetVerificationCode.setEnabled(true);
            mButtonGetVerificationCode.setText(R.string.action_get_verification_code);
        }

        View dv = getView();
        // No view means nothing to attach a focus listener to, so clipboard handling is skipped.
        if(dv == null)
            return;

        // The clipboard is read immediately only when the window already has focus; otherwise the
        // listener set up below handles it.
        if(dv.hasWindowFocus()) {
            copyInvitationCode();
            return;
        }

        // Wait for the window to gain focus before reading the clipboard
        removeWindowFocusListener();
        mWindowFocusListener = new WindowFocusListener(this);
        dv.getViewTreeObserver().addOnWindowFocusChangeListener(mWindowFocusListener);
    }

    @Override
    public final void onDestroy() {
        // Pending requests are cancelled so their callbacks do not reach this fragment after it is
        // destroyed.
        FVNetClient.Instance().httpRequestCancel(mDomainRequestId);
        FVNetClient.Instance().httpRequestCancel(mRegisterRequestId);
        FVNetClient.Instance().httpRequestCancel(mSendRequestId);
        FVNetClient.Instance().httpRequestCancel(captchaRequestId);
        VerificationCountdownTimer timer = mVerificationCountdownTimer;
        if(timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns the real result of hasText for the account field; skipCheck only forces the normal
     * background and hides the error label, it does not change the returned value.
     */
    public final boolean setAccountValid(boolean skipCheck) {
        boolean isValid = hasText(mTextAccount);
        if(skipCheck || isValid) {
            Drawable drawable = mOkBackground;
            if(drawable == null) {
                drawable = mOkBackground = loginActivity.getDrawable(R.drawable.selector_erroredittext_bg_normal);
            }
            mTextAccount.setBackground(drawable);
            mTextAccountInvalid.setVisibility(View.GONE);
        } else {
            Drawable drawable = mErrorBackground;
            if(drawable == null) {
                drawable = mErrorBackground = loginActivity.getDrawable(R.drawable.shape_erroredittext_bg_error);
            }
            mTextAccount.setBackground(drawable);
            mTextAccountInvalid.setVisibility(View.VISIBLE);
        }
        return isValid;
    }

    public final boolean setPasswordValid(boolean skipCheck) {
        // A null text counts as empty; spaces are trimmed before the length test, so "  abcd1234
        // " counts as 8 characters.
        String password = mTextPassword.getText() == null ? "" : mTextPassword.getText().toString().trim();
        boolean passwordValid = StringUtils.isNotEmpty(password);
        if(passwordValid) {
            // Passwords must be 8 to 20 characters long
            passwordValid = password.length() >= 8 && password.length() <= 20;
        }
        // As in setAccountValid, skipCheck only affects styling; the method still returns the
        // length check, for example false for a 7-character password.
        if(skipCheck || passwordValid) {
            Drawable drawable = mPasswordOkBackground;
            if(drawable == null) {
                drawable = mPasswordOkBackground = loginActivity.getDrawable(R.drawable.selector_erroredittext_bg_normal);
            }
            mTextPassword.setBackground(drawable);
            mTextPasswordInvalid.setVisibility(View.GONE);
        } else {
            Drawable drawable = mPasswordErrorBackground;
            if(drawable == null) {
                drawable = mPasswordErrorBackground = loginActivity.getDrawable(R.drawable.shape_erroredittext_bg_error);
            }
            mTextPassword.setBackground(drawable);
            mTextPasswordInvalid.setVisibility(View.VISIBLE);
        }
        return passwordValid;
    }

    public final void submitRegister() {
        // The agreement box is ticked whenever registration is submitted, whether or not the user
        // ticked it.
        if(!mCheckBoxAgree.isChecked()) {
            mCheckBoxAgree.setChecked(true);
        }

        // Focus moves off whichever field held it onto the register button before the fields are
        // validated.
        View view = loginActivity.getCurrentFocus();
        if(view != null)
            view.clearFocus();
        mButtonRegister.requestFocus();

        // Both validators run before the test below, so account and password errors are shown at
        // the same time.
        boolean accountValid = setAccountValid(false);
        boolean passwordValid = setPasswordValid(false);

        if(!accountValid | !passwordValid) {
            return;
        }

        // Validation comes before this check, so a repeat tap still refreshes the error styling
        // but does not start a second register request.
        if(mRegisterRequestId != 0) {
            Logger.debug("mIsRegistering == true, ignore register");
            return;
        }

        Analytics.instance.logEvent("Click_SignUp", null);

        Editable codeE = mTextVerificationCode.getText();
        Editable invitationCodeE = mTextInvitationCode.getText();
        Editable passwordE = mTextPassword.getText();
        // Each field is trimmed and a null text becomes "", so the request never carries null
        // values.
        String codeText = codeE == null ? "" : codeE.toString().trim();
        String invitationCode = invitationCodeE == null ? "" : invitationCodeE.toString().trim();
        String password = passwordE == null ? "" : passwordE.toString().trim();

        // The progress dialog is handed to the HttpCallback below together with a FragmentAction
        // for this fragment.
        MessageDialog dialog = MessageDialog.showProgress(R.string.prompt_registering,
                new FragmentAction(this, 2));

        // Parameters are put as value first, key second; the account name goes through
        // getAccountName, so an 11-digit mobile number gets its prefix.
        RequestParams requestParams = new RequestParams(AppConfig.baseParams);
        requestParams.put("ClientApiRegister/Register", "cmd");
        requestParams.put(getAccountName(), "AccountName");
        requestParams.put(password, "Password");
        requestParams.put("mobile", "Mode");
        requestParams.put(invitationCode, "InvitationCode");
        requestParams.put(codeText, "VerifyCode");
        String query = CommonUtils.buildQueryString(requestParams);
        // Storing the returned id makes later taps return early at the mRegisterRequestId check
        // above.
        mRegisterRequestId = FVNetClient.Instance().appHttpRequestParams("/client.php", query, new HttpCallback(this, dialog, 0));
    }

    /**
     * Get account name from account edittext; mobile numbers get the "+86-" prefix
     *
     * @return account name
     */
    public final String getAccountName() {
        Editable accountNameE = mTextAccount.getText();
        if(accountNameE == null)
            return "";
        String accountName = accountNameE.toString().trim();
        // Only 11 digits starting with 1 get the prefix: "13800001111" becomes "+86-13800001111",
        // while "user@mail" is returned trimmed but unchanged.
        return Pattern.matches("^1\\d{10}$", accountName) ? "+86-" + accountName : accountName;
    }

    public final boolean isFormComplete() {
        // A null text in any of the three fields counts as incomplete.
        if(mTextAccount.getText() == null || mTextVerificationCode.getText() == null || mTextPassword.getText() == null)
            return false;
        String account = mTextAccount.getText().toString().trim();
        String verificationCode = mTextVerificationCode.getText().toString().trim();
        String password = mTextPassword.getText().toString().trim();
        // Needs a valid phone number and non-empty code and password; neither the captcha nor the
        // 8 to 20 length rule from setPasswordValid is checked here.
        return isRegisterAccountValid(account) && StringUtils.isNotEmpty(verificationCode) && StringUtils.isNotEmpty(password);
    }

    /**
     * Verify if the register account is a valid phone number
     *
     * @param account Account to verify
     * @return true if account is a valid phone number
     */
    public final boolean isRegisterAccountValid(String account) {
        // The whole string must match, for example "1380000111" (10 digits) and "23800001111"
        // (leading 2) both fail.
        return Pattern.matches("^1\\d{10}$", account);
    }

    public final void refreshCaptcha() {
        // While a captcha request is pending, further refresh calls are dropped with only a debug
        // log.
        if(captchaRequestId != 0) {
            Logger.debug("Captcha is requesting, ignore");
            return;
        }

        RequestParams requestParams = new RequestParams(AppConfig.baseParams);
        requestParams.put("ClientApiVerifyCode/Captcha", "cmd");
        requestParams.put("mobile", "Mode");
        requestParams.put("Register", "Usage");

        // The request id is kept in captchaRequestId, and the response goes to a
        // ProgressDispatcher built with this fragment and 1.
        captchaRequestId = FVNetClient.Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(requestParams), new ProgressDispatcher(this, 1));
    }

    public final void removeWindowFocusListener() {
        // Without a registered listener there is nothing to detach.
        if(mWindowFocusListener == null)
            return;
        // The field is cleared even when the view is gone, so a later onResume always starts from
        // a clean state.
        View dv = getView();
        if(dv != null) {
            dv.getViewTreeObserver().removeOnWindowFocusChangeListener(mWindowFocusListener);
        }
        mWindowFocusListener = null;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if(id == R.id.buttonHaveAccount) {
            Analytics.instance.logEvent("Click_RegisterToSign", null);
            NavController navController = Navigation.findNavController(loginActivity, R.id.loginContent);
            NavDestination currentDestination = navController.getCurrentDestination();
            // The action is looked up on the current destination, or on the graph when there is
            // none, before navigating, because navigate throws IllegalArgumentException for an
            // action it cannot resolve.
            if((currentDestination == null ? navController.getGraph() : currentDestination).getAction(R.id.action_registerFragment_to_loginFragment) != null) {
                navController.navigate(R.id.action_registerFragment_to_loginFragment, null, null);
            }
        } else if(id == R.id.textAccount || id == R.id.textCaptcha ||
                  id == R.id.textVerificationCode || id == R.id.textInvitationCode ||
                  id == R.id.textPassword) {
            // All text fields share one click path into KeyboardUtils.onInputClick.
            KeyboardUtils.onInputClick(view);
        } else if(id == R.id.layoutRefreshCaptcha) {
            refreshCaptcha();
        } else if(id == R.id.buttonGetVerificationCode) {
            // The checks below run in order and each fails silently with only a debug log: pending
            // send, invalid phone, empty captcha, then an unfinished countdown.
            if(mSendRequestId != 0) {
                Logger.debug("Ignore Verification request");
                return;
            }

            // Unlike getAccountName, this check uses the raw trimmed text, so only an 11-digit
            // number starting with 1 can request a code.
            boolean accountInvalid = !isRegisterAccountValid(mTextAccount.getText() == null ? "" : mTextAccount.getText().toString().trim());
            if(accountInvalid) {
                Logger.debug("AccountName is invalid, return");
                return;
            }

            String captchaCode = mTextCaptcha.getText() == null ? "" : mTextCaptcha.getText().toString().trim();
            if(StringUtils.isEmpty(captchaCode)) {
                Logger.debug("Captcha is empty, return");
                return;
            }

            // The same preference that onResume uses to rebuild the countdown blocks a new request
            // until elapsedRealtime passes the stored end time.
            long endTime = AppConfig.getLongPref("RegisterVerificationCountdownEndTimeV2", 0);
            if(endTime > SystemClock.elapsedRealtime()) {
                Logger.debug("Less than countdown time from the last receive, ignore");
                return;
            }

            MessageDialog dialog = MessageDialog.showProgress(R.string.prompt_sending,
                    new FragmentAction(this, 0));

            RequestParams requestParams = new RequestParams(AppConfig.baseParams);
            requestParams.put("ClientApiVerifyCode/SendVerifyCode", "cmd");
            requestParams.put("mobile", "Mode");
            requestParams.put("Register", "Usage");
            // The typed captcha text and the prefixed account name are sent together; the returned
            // id goes into mSendRequestId, which blocks repeat sends.
            requestParams.put(captchaCode, "CaptchaText");
            requestParams.put(getAccountName(), "AccountName");
            String query = CommonUtils.buildQueryString(requestParams);
            mSendRequestId = FVNetClient.Instance().appHttpRequestParams("/client.php", query, new HttpCallback(this, dialog, 1));
        } else if(id == R.id.buttonRegister) {
            KeyboardUtils.hideSoftInput(loginActivity);

            // Without a ticked agreement box, the agreement dialog is shown instead, given a
            // FragmentAction for this fragment and the "agree and sign up" label.
            if(mCheckBoxAgree.isChecked()) {
                submitRegister();
            } else {
                FragmentAction registerRunnable = new FragmentAction(this, 3);
                AgreementDialog.show(loginActivity, registerRunnable, R.string.action_agree_and_sign_up);
            }
        } else if(id == R.id.buttonCannotReceiveVerificationCode) {
            // A one-button informational dialog; passing null for the positive button gives it no
            // extra action.
            MessageDialog dialog = new MessageDialog();
            dialog.setTitleRes(R.string.prompt_title_cannot_receive_verification_code);
            dialog.setMessageRes(R.string.prompt_message_cannot_receive_phone_verification_code);
            dialog.setPositiveButton(R.string.action_ok, null);
            dialog.show();
        }
    }
}

/*
 * Shows the login form and sends the sign-in request. onCreateView binds the views, pre-fills the
 * account field from FVNetClient.mAccountName, loads saved accounts from preferences and attaches
 * listeners. onClick sends taps to the register or reset-password screens, the keyboard, or login.
 * Login needs the agreement box ticked; if it is not, a dialog appears first. submitLogin calls
 * loginActivity.signIn and keeps the returned request id, which onHiddenChanged and onDestroyView
 * use to cancel that request.
 */
package com.garralia.android.fvclient.fragment.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.view.DrawableEditText;
import com.garralia.android.fvclient.view.SpinnerEditText;
import com.garralia.android.fvcore.FVNetClient;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.AgreementDialog;
import unnamed.Analytics;
import app.config.AppConfig;
import unnamed.Callbacks;
import unnamed.ClickListener;
import unnamed.EditorActionListener;
import unnamed.FormTextWatcher;
import unnamed.KeyboardUtils;
import unnamed.Log2;
import unnamed.LoginAction;
import unnamed.PasswordRightIconListener;
import unnamed.RightIconClickListener;
import app.util.CommonUtils;
import unnamed.SpinnerListener;
import app.util.StringUtils;

public class LoginFragment extends BaseLoginFragment implements View.OnClickListener {
    public TextView titleText;
    public TextView registerText;
    public View accountLayout;
    public SpinnerEditText accountNameInput;
    public DrawableEditText passwordInput;
    public TextView forgotPasswordText;
    public View agreeLayout;
    public CheckBox agreeCheckBox;
    public TextView privacyText;
    public TextView antiFraudText;
    public TextView loginButton;

    /**
     * Id returned by loginActivity.signIn; each submit overwrites it, so only the latest request
     * can be cancelled.
     */
    public int requestId;
    public boolean enabled = true;
    public Drawable clearIcon;
    public Drawable visibleIcon;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        this.registerText = (TextView) rootView.findViewById(R.id.textRegister);
        this.titleText = (TextView) rootView.findViewById(R.id.textTitleLogin);
        this.accountLayout = rootView.findViewById(R.id.layoutEnterAccount);
        this.accountNameInput = (SpinnerEditText) rootView.findViewById(R.id.textAccountName);
        this.passwordInput = (DrawableEditText) rootView.findViewById(R.id.textPassword);
        this.forgotPasswordText = (TextView) rootView.findViewById(R.id.textForgotPassword);
        this.agreeLayout = rootView.findViewById(R.id.layoutAgree);
        this.agreeCheckBox = (CheckBox) rootView.findViewById(R.id.checkBoxAgree);
        this.privacyText = (TextView) rootView.findViewById(R.id.textPrivacyUrlAndTerms);
        this.antiFraudText = (TextView) rootView.findViewById(R.id.textAntiFraud);
        this.loginButton = (TextView) rootView.findViewById(R.id.buttonLogin);

        this.registerText.setOnClickListener(this);
        this.accountNameInput.setOnClickListener(this);
        this.accountNameInput.inputListeners.add(new SpinnerListener(this, 3));
        this.passwordInput.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.forgotPasswordText.setOnClickListener(this);
        this.agreeLayout.setOnClickListener(new ClickListener(0, this));
        // The agreement text is formatted with the app name before being handed to the activity to
        // render.
        this.loginActivity.setAgreementText(privacyText, getString(R.string.text_submitting_agree, new Object[]{getString(R.string.app)}));
        setupAntiFraudText(antiFraudText);
        // The agreement row is always shown on this screen.
        this.agreeLayout.setVisibility(View.VISIBLE);

        // setup views
        this.titleText.setText(getString(R.string.title_login, new Object[]{this.getString(R.string.app)}));
        String accountName = FVNetClient.mAccountName;
        if (StringUtils.isEmpty(accountName)) {
            requestFocusLater(this.accountNameInput);
        } else {
            // Split "+<country code>-<number>" into its parts; other names keep the whole value as the number
            String[] parts = Pattern.matches("^\\+\\d{1,4}-\\d+$", accountName)
                    ? accountName.split("-")
                    : new String[]{"", accountName};
            String phone = parts[1];
            if (StringUtils.isNotEmpty(phone)) {
                // Puts the cursor at the end of the pre-filled account and moves focus to the
                // password field.
                this.accountNameInput.setText(phone);
                this.accountNameInput.setSelection(phone.length());
                requestFocusLater(this.passwordInput);
            } else {
                requestFocusLater(this.accountNameInput);
            }
        }

        // Saved accounts are stored as one string preference; the empty default yields whatever
        // parseStringList returns for "".
        String str = AppConfig.getStringPref("HistoryAccountList", "");
        List historyLoginPhoneList = CommonUtils.parseStringList(str);
        this.accountNameInput.setList(historyLoginPhoneList);

        // The same list instance shown in the spinner is passed to the deletion callback.
        this.accountNameInput.setOnItemDeletedListener(new Callbacks(7, historyLoginPhoneList));
        this.accountNameInput.setAnchor(this.accountLayout);
        this.accountNameInput.setOnClickRightIconListener(new RightIconClickListener(13));
        this.passwordInput.setOnClickRightIconListener(new PasswordRightIconListener(6, this));

        this.passwordInput.setOnEditorActionListener(new EditorActionListener(this.loginActivity, new LoginAction(this, 1)));

        // set listeners
        final FormTextWatcher textWatcher = new FormTextWatcher(this, 0);

        this.accountNameInput.addTextChangedListener(textWatcher);
        this.passwordInput.addTextChangedListener(textWatcher);

        return rootView;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        // Hiding cancels the pending request; showing the fragment again does not resend it.
        if (hidden) {
            FVNetClient.Instance().httpRequestCancel(this.requestId);
        }
    }

    @Override
    public final void onDestroyView() {
        // stop requests
        FVNetClient.Instance().httpRequestCancel(this.requestId);
        super.onDestroyView();
    }

    public final boolean hasInput() {
        final Editable phoneText = this.accountNameInput.getText();
        final Editable passwordText = this.passwordInput.getText();
        // Both fields must be non-empty after trimming, e.g. account "alice" with password "   "
        // gives false.
        return phoneText != null
                && passwordText != null
                && StringUtils.isNotEmpty(phoneText.toString().trim())
                && StringUtils.isNotEmpty(passwordText.toString().trim());
    }

    public final void submitLogin() {
        // Ticks the agreement box first, so a call made while it is unchecked leaves it checked
        // afterwards.
        if (!agreeCheckBox.isChecked())
            agreeCheckBox.setChecked(true);

        final Editable accountName = this.accountNameInput.getText();
        final Editable password = this.passwordInput.getText();
        // Null text becomes "" and surrounding whitespace is dropped before sending.
        String accountNameValue = accountName == null ? "" : accountName.toString().trim();
        String passwordValue = password == null ? "" : password.toString().trim();

        requestId = this.loginActivity.signIn(accountNameValue, passwordValue);
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.textRegister) {
            Analytics.instance.logEvent("Click_SignToRegister", null);
            NavController navController = Navigation.findNavController(loginActivity, R.id.loginContent);
            NavDestination current = navController.getCurrentDestination();
            // Navigates only if the action exists from the current destination, or from the graph
            // when there is none; navigate would throw for an action unknown there, for example
            // after a repeated tap.
            if ((current == null ? navController.getGraph() : current).getAction(R.id.action_loginFragment_to_registerFragment) != null) {
                navController.navigate(R.id.action_loginFragment_to_registerFragment, null, null);
            }
        } else if (id == R.id.textAccountName || id == R.id.textPassword) {
            KeyboardUtils.showKeyboard(view);
        } else if (id == R.id.textForgotPassword) {
            String accountName = this.accountNameInput.getValue();
            HashMap<String, Object> context = new HashMap<>();
            // A null account aborts with a log; an empty string still opens the reset screen.
            if (accountName == null) {
                Log2.argumentError("Argument \"accountName\" is marked as non-null but was passed a null value.");
                return;
            }
            context.put("accountName", accountName);
            NavController navController = Navigation.findNavController(loginActivity, R.id.loginContent);
            NavDestination current = navController.getCurrentDestination();
            if ((current == null ? navController.getGraph() : current).getAction(R.id.action_loginFragment_to_resetPasswordFragment) != null) {
                Bundle bundle = new Bundle();
                if (context.containsKey("accountName")) {
                    bundle.putString("accountName", (String) context.get("accountName"));
                }
                navController.navigate(R.id.action_loginFragment_to_resetPasswordFragment, bundle, null);
            }
        } else if (id == R.id.buttonLogin) {
            KeyboardUtils.hideKeyboard(this.loginActivity);
            // Unchecked agreement opens a dialog whose action leads on to login; when checked,
            // login is submitted directly.
            if (!agreeCheckBox.isChecked()) {
                AgreementDialog.show(this.loginActivity, new LoginAction(this, 0), R.string.action_agree_and_sign_in);
            } else {
                submitLogin();
            }
        }
    }
}

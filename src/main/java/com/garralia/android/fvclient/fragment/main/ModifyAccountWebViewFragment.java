/*
 * Opens one of three account-editing web pages and reacts when the page reports success.
 * onCreateView reads the required "mode" argument and uses it to set the title, the success path
 * and the page URL. handleCommand then matches page commands against that success path, stores the
 * new credentials, refreshes the login sync and shows a confirmation dialog.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvcore.FVNetClient;

import java.io.Serializable;
import java.util.LinkedHashMap;

import app.config.AppConfig;
import unnamed.DialogAction;
import unnamed.Log2;
import unnamed.MessageDialog;
import app.util.StringUtils;

public class ModifyAccountWebViewFragment extends BaseMainWebFragment {
    // region fragment lifecycles
    public enum Mode {
        /**
         * Email and PhoneNumber share the "/changeAccountSuccess" path; only Password uses
         * "/changePasswordSuccess".
         */
        Password, Email, PhoneNumber
    }

    public Mode mode;
    public String successPath;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            ModifyAccountWebViewFragmentArgs safeArgs = new ModifyAccountWebViewFragmentArgs();
            args.setClassLoader(ModifyAccountWebViewFragmentArgs.class.getClassLoader());
            if (args.containsKey("mode")) {
                // Mode is a Java enum and therefore Serializable, so this check passes for it.
                if (!Parcelable.class.isAssignableFrom(Mode.class) && !Serializable.class.isAssignableFrom(Mode.class)) {
                    throw new UnsupportedOperationException(Mode.class.getName()
                            .concat(" must implement Parcelable or Serializable or must be an Enum."));
                }
                Mode argMode = (Mode) args.get("mode");
                if (argMode != null) {
                    safeArgs.arguments.put("mode", argMode);
                } else {
                    Log2.fail("Argument \"mode\" is marked as non-null but was passed a null value.");
                    safeArgs = null;
                }
            } else {
                Log2.fail("Required argument \"mode\" is missing and does not have an android:defaultValue");
                safeArgs = null;
            }
            mode = safeArgs.getMode();
            switch (mode) {
                case Password:
                    title = getString(R.string.title_modify_password);
                    successPath = "/changePasswordSuccess";
                    pageUrl = FVApp.instance.addUrlParams(AppConfig.changePasswordUrl);
                    break;
                case Email:
                    title = getString(R.string.title_modify_email);
                    successPath = "/changeAccountSuccess";
                    pageUrl = FVApp.instance.addUrlParams(AppConfig.changeEmailUrl);
                    break;
                case PhoneNumber:
                    title = getString(R.string.title_modify_phone_number);
                    successPath = "/changeAccountSuccess";
                    pageUrl = FVApp.instance.addUrlParams(AppConfig.changePhoneUrl);
                    break;
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final boolean handleCommand(String command, String commandType, LinkedHashMap<String, String> extraData) {
        if ("cmd".equals(command)) {
            // successPath is set only in onCreateView, so this match depends on the mode chosen
            // there.
            if (successPath.equals(commandType)) {
                String username = extraData.get("UserName");
                if (StringUtils.isBlank(username) || mode == Mode.Password)
                    username = FVNetClient.mAccountName;
                String password = extraData.get("Password");
                if (StringUtils.isBlank(password))
                    password = FVNetClient.mPassword;
                if (mode == Mode.Password)
                    FVNetClient.Instance().appUserLogout();
                FVNetClient.Instance().appSetAccountNamePassword(username, password);
                mainActivity.refreshLoginSync();
                DialogAction action = new DialogAction(17, this);
                MessageDialog dialog = new MessageDialog();
                dialog.setMessageRes(R.string.prompt_changed_successfully);
                dialog.cancelable = true;
                // The same DialogAction, with code 17, runs both for OK and for cancelling the
                // dialog.
                dialog.cancelAction = action;
                dialog.setPositiveButton(R.string.action_ok, action);
                dialog.show();
                return true;
            }
        }
        // Any command other than the success path goes to the base class.
        return super.handleCommand(command, commandType, extraData);
    }

    // endregion
}

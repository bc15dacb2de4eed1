/*
 * Feedback form screen. The user picks a type, writes 10 to 240 characters and gives a contact,
 * and the form is posted to the web API. Every change to an input reruns canSubmit to enable or
 * disable the submit button. The contact sent is the bound email or phone number when one exists
 * and its option is checked; otherwise it is the typed contact. On success a dialog shows the
 * server's message and closing it navigates up, while failures show a toast.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvcore.FVNetClient;

import app.config.AppConfig;

import app.items.LoginSync;

import org.json.JSONObject;

import app.util.CommonUtils;
import app.util.Logger;
import app.util.MessageDialog;
import app.util.StringUtils;

public class FeedbackFragment extends BaseMainFragment implements View.OnClickListener {

    private RadioGroup feedbackTypeGroup;
    private EditText contentInput;
    private TextView contentSizeLabel;
    private RadioGroup contactGroup;
    private AppCompatRadioButton boundContactOption;
    private AppCompatRadioButton otherContactOption;
    private View otherContactLayout;
    private EditText otherContactInput;

    private TextView submitButton;

    //Running status
    private int submitRequestId;

    /**
     * Requires a checked type and a content length from 10 to 240 inclusive. After that, either
     * the bound option is checked while a bound email or phone exists, or the other-contact field
     * holds text. For example, 9 characters fail, and with no bound contact only typed contact
     * text passes.
     */
    private boolean canSubmit() {
        if (-1 == feedbackTypeGroup.getCheckedRadioButtonId()
                || contentInput.length() < 10
                || contentInput.length() > 240) {
            return false;
        }

        if ((StringUtils.isNotEmpty(FVNetClient.mResponseApiLoginSync.email)
                || StringUtils.isNotEmpty(FVNetClient.mResponseApiLoginSync.phoneNumber))
                && contactGroup.getCheckedRadioButtonId() == AppResources.id.optionUseBoundEmailPhoneNumber) {
            return true;
        }

        if (otherContactInput.length() > 0) {
            return true;
        }

        return false;
    }

    /**
     * While the content box can scroll, it asks its parent not to intercept touches, so a drag
     * scrolls the text rather than the surrounding view. The request is released on ACTION_UP, and
     * returning false keeps the normal EditText touch handling.
     */
    private void setupContentScrollGuard() {
        View.OnTouchListener listener = new View.OnTouchListener() {
            // maxOffset is the text height minus the box's inner height. For example, 600 px of
            // text in a 200 px box with 10 px padding above and below gives 420. When the text is
            // shorter than the box, maxOffset is negative and an offset of 0 gives false.
            private boolean isScrollable(EditText editText) {
                int offset = editText.getScrollY();
                int totalHeight = editText.getLayout().getHeight();
                int maxOffset = totalHeight - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());

                if (maxOffset == 0) {
                    return false;
                }

                return offset > 0
                        || offset < maxOffset - 1;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isScrollable(contentInput)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        };
        contentInput.setOnTouchListener(listener);
    }

    /**
     * With no bound email or phone, the radio group is hidden and the typed contact field is
     * shown. Otherwise the bound option shows the email, or the phone when there is no email.
     */
    private void updateContactSection() {
        LoginSync loginResponse = FVNetClient.mResponseApiLoginSync;

        boolean hasEmail = StringUtils.isNotEmpty(loginResponse.email);
        boolean hasPhoneNumber = StringUtils.isNotEmpty(loginResponse.phoneNumber);
        if (!hasEmail && !hasPhoneNumber) {
            contactGroup.setVisibility(View.GONE);
            otherContactLayout.setVisibility(View.VISIBLE);
        } else {
            if (hasEmail) {
                boundContactOption.setText(getString(AppResources.string.option_use_bound_email, loginResponse.email));
            } else {
                boundContactOption.setText(getString(AppResources.string.option_use_bound_phone_number, loginResponse.phoneNumber));
            }

            // The default check is set only when the group turns visible: the other option if text
            // was already typed, else the bound one.
            if (contactGroup.getVisibility() != View.VISIBLE) {
                contactGroup.setVisibility(View.VISIBLE);
                if (otherContactInput.getText().length() > 0) {
                    otherContactOption.setChecked(true);
                } else {
                    boundContactOption.setChecked(true);
                }
            }
        }
    }

    private void submitFeedback() {
        // A nonzero id means a submission is in flight, so repeated taps are ignored until the
        // reply clears it.
        if (submitRequestId != 0) {
            Logger.info("mIsRegistering == true, ignore register");
            return;
        }

        String feedback;
        // Maps the checked type to the API value; any other id, including none, sends "other".
        int radioId = feedbackTypeGroup.getCheckedRadioButtonId();
        if (radioId == AppResources.id.optionSuggestion) {
            feedback = "suggestion";
        } else if (radioId == AppResources.id.optionIssue) {
            feedback = "issue";
        } else {
            feedback = "other";
        }

        String contact;
        radioId = contactGroup.getCheckedRadioButtonId();
        // The bound option stays checked while hidden, so only use it when a bound contact exists
        if (radioId == AppResources.id.optionUseBoundEmailPhoneNumber
                && (StringUtils.isNotEmpty(FVNetClient.mResponseApiLoginSync.email)
                || StringUtils.isNotEmpty(FVNetClient.mResponseApiLoginSync.phoneNumber))) {
            contact = StringUtils.isNotEmpty(FVNetClient.mResponseApiLoginSync.email) ?
                    FVNetClient.mResponseApiLoginSync.email : FVNetClient.mResponseApiLoginSync.phoneNumber;
        } else {
            contact = otherContactInput.getText().toString();
        }

        CommonUtils.ParamMap queryParams = CommonUtils.newParamMapFrom(AppConfig.params)
                .add("_client_login", FVNetClient.mResponseApiLoginSync.loginToken)
                .add("username", FVNetClient.mResponseApiLoginSync.userName)
                .add("cmd", "ClientApiFeedback/Feedback")
                .add("Type", feedback)
                .add("Content", contentInput.getText().toString())
                .add("Contact", contact);
        this.submitRequestId = FVNetClient.Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(queryParams), new FVNetClient.ProgressCallback() {
            @Override
            public void onNetClientProgress(FVNetClient.ResponseInfo responseInfo) {
                // Clears the id only when the reply belongs to the current request.
                if (responseInfo.isRequest(FeedbackFragment.this.submitRequestId)) {
                    submitRequestId = 0;
                }
                JSONObject response = CommonUtils.parseJsonObject(responseInfo.getResponseString());
                if (responseInfo.isOverSucceeded() && null != response) {
                    if (StringUtils.isEqual(response.optString("Result"), "Success")) {
                        String message = response.optString("Message");
                        if (StringUtils.isEmpty(message)) {
                            message = getString(AppResources.string.prompt_submitted_successfully);
                        }

                        // Both OK and cancelling the dialog navigate up, so the form closes either
                        // way.
                        Runnable callback = new Runnable() {
                            @Override
                            public void run() {
                                activity.navigateUp();
                            }
                        };
                        MessageDialog.create().setMessage(message).setPositiveRes(AppResources.string.action_ok, callback)
                                .setCancelable(true, callback).show();
                    } else {
                        // The server's Error text is shown when present; otherwise a
                        // protocol-error toast appears.
                        String errorMessage = response.optString("Error");
                        if (StringUtils.isNotEmpty(errorMessage)) {
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, AppResources.string.prompt_submission_failed_protocol_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (responseInfo.overError != FVNetClient.OverError.Canceled){
                    // Reached when the request did not succeed or the reply is not JSON, unless
                    // the request was canceled.
                    Logger.error("Feedback failed");
                    Toast.makeText(activity, AppResources.string.prompt_submission_failed_network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Wires every input to recompute the submit button's state. The bound option is checked before
     * the contact listener is set, so that check does not trigger it. updateContactSection runs
     * after the listener is set, so any check it makes updates the other-contact field.
     */
    private void bindListeners() {
        feedbackTypeGroup.requestFocus();
        feedbackTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                submitButton.setEnabled(canSubmit());
            }
        });

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Updates the length counter on every edit.
                contentSizeLabel.setText(getString(AppResources.string.text_feedback_content_size, editable.length()));
                submitButton.setEnabled(canSubmit());
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
        setupContentScrollGuard();
        // Shows the counter for empty content before any typing.
        contentSizeLabel.setText(getString(AppResources.string.text_feedback_content_size, 0));

        boundContactOption.setChecked(true);
        contactGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The bound option hides the other-contact field, and the other option shows it.
                if (i == AppResources.id.optionUseBoundEmailPhoneNumber) {
                    otherContactLayout.setVisibility(View.GONE);
                } else if (i == AppResources.id.optionOtherContact) {
                    otherContactLayout.setVisibility(View.VISIBLE);
                }
                submitButton.setEnabled(canSubmit());
            }
        });
        updateContactSection();

        otherContactInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                submitButton.setEnabled(canSubmit());
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.buttonFeedback) {
            submitFeedback();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(AppResources.layout.fragment_feedback, container, false);
        Toolbar toolbar = contentView.findViewById(AppResources.id.toolbar);
        setupToolbar(toolbar);
        initActionBar();

        this.feedbackTypeGroup = contentView.findViewById(AppResources.id.radioGroupFeedbackType);
        this.contentInput = contentView.findViewById(AppResources.id.textFeedbackContent);
        this.contentSizeLabel = contentView.findViewById(AppResources.id.textFeedbackContentSize);
        this.contactGroup = contentView.findViewById(AppResources.id.radioGroupFeedbackContact);
        this.boundContactOption = contentView.findViewById(AppResources.id.optionUseBoundEmailPhoneNumber);
        this.otherContactOption = contentView.findViewById(AppResources.id.optionOtherContact);
        this.otherContactLayout = contentView.findViewById(AppResources.id.layoutOtherContact);
        this.otherContactInput = contentView.findViewById(AppResources.id.textOtherContact);
        this.submitButton = contentView.findViewById(AppResources.id.buttonFeedback);

        // Runs only after every view field is assigned, since the listeners and canSubmit read
        // them.
        bindListeners();

        return contentView;
    }

}

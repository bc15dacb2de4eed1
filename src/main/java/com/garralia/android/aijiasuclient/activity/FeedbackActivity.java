/*
 * Collects a feedback form (a type choice, free text and a contact) and posts it to the server
 * through FVNetClient, keeping the submit button enabled only while canSubmit accepts the current
 * inputs. Every listener wired in bindListeners ends by recomputing canSubmit, so the button state
 * follows each edit and selection. The contact section reads the shared login response
 * FVNetClient.mResponseApiLoginSync: when it carries an email or phone number the user may pick
 * it, otherwise only the free-form contact field is offered. requestId holds the pending request's
 * id so repeated taps are ignored until the network callback clears it.
 */
package com.garralia.android.aijiasuclient.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.android.aijiasuclient.AppConfig;
import com.garralia.android.aijiasuclient.R;
import com.garralia.android.aijiasuclient.model.ApiLoginResponse;
import com.garralia.android.util.DialogHelper;
import com.garralia.android.util.JsonUtils;
import com.garralia.android.util.LogUtils;
import app.util.StringUtils;
import com.garralia.android.fvcore.FVNetClient;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity
   implements View.OnClickListener{
   private RadioGroup typeGroup;
   private EditText contentInput;
   private TextView contentSizeText;
   private RadioGroup contactGroup;
   private AppCompatRadioButton boundContactOption;
   private AppCompatRadioButton otherContactOption;
   private View otherContactLayout;
   private EditText otherContactInput;
   private Button submitButton;

   /**
    * Id returned by appHttpRequestParams for the feedback request in flight, with 0 meaning none
    * is pending; submitFeedback refuses to send while it is nonzero, and the callback resets it
    * when the matching response arrives.
    */
   private int requestId;


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_feedback);
      this.setStatusBarColor(R.color.colorWhite, true);
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      this.a(toolbar);
      android.support.v7.app.a actionBar = this.g();
      assert actionBar != null;
      actionBar.b(false);
      actionBar.a(true);

      typeGroup = ((RadioGroup) findViewById(R.id.radioGroupFeedbackType));
      contentInput = ((EditText) findViewById(R.id.textFeedbackContent));
      contentSizeText = ((TextView) findViewById(R.id.textFeedbackContentSize));
      contactGroup = ((RadioGroup) findViewById(R.id.radioGroupFeedbackContact));
      boundContactOption = ((AppCompatRadioButton) findViewById(R.id.optionUseBoundEmailPhoneNumber));
      otherContactOption = ((AppCompatRadioButton) findViewById(R.id.optionOtherContact));
      otherContactLayout = findViewById(R.id.layoutOtherContact);
      otherContactInput = (EditText) findViewById(R.id.textOtherContact);
      submitButton = (Button) findViewById(R.id.buttonFeedback);


      // Must run after every view field above is assigned, because the listeners and initial
      // updates it sets up dereference them.
      this.bindListeners();
   }

   private void bindListeners() {
      typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         public void onCheckedChanged(RadioGroup group, int checkedId) {
            submitButton.setEnabled(canSubmit());
         }
      });

       contentInput.addTextChangedListener(new TextWatcher() {
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         public void onTextChanged(CharSequence s, int start, int before, int count) {

         }

         public void afterTextChanged(Editable s) {
            // Shows the current length in the counter, e.g. 12 typed characters formats the size
            // string with 12, and then rechecks the submit conditions since the 10 to 240 length
            // rule may have changed.
            contentSizeText.setText(getString(R.string.text_feedback_content_size, s.length()));
            submitButton.setEnabled(canSubmit());
         }
      });

       setupContentTouch();
       // The counter starts at 0 explicitly because afterTextChanged only fires on an actual
       // change.
       contentSizeText.setText(getString(R.string.text_feedback_content_size, 0));
       // Checked before contactGroup's listener is attached below, so this default does not toggle
       // otherContactLayout; updateContactOptions decides the final visibility.
       boundContactOption.setChecked(true);

       contactGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
          public void onCheckedChanged(RadioGroup group, int checkedId) {
             switch (checkedId) {
                case R.id.optionUseBoundEmailPhoneNumber: {
                   otherContactLayout.setVisibility(View.GONE);
                   break;
                }
                case R.id.optionOtherContact: {
                   otherContactLayout.setVisibility(View.VISIBLE);
                   break;
                }
             }
             submitButton.setEnabled(canSubmit());
          }
       });

       // Runs after the group listener is attached, so any setChecked it performs also updates
       // otherContactLayout's visibility and the button through that listener.
       updateContactOptions();

       otherContactInput.addTextChangedListener(new TextWatcher() {
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          public void onTextChanged(CharSequence s, int start, int before, int count) {

          }

          public void afterTextChanged(Editable s) {
             submitButton.setEnabled(canSubmit());
          }
       });

       submitButton.setOnClickListener(this);
   }

   @SuppressLint("ClickableViewAccessibility")
   private void setupContentTouch() {
      contentInput.setOnTouchListener(new View.OnTouchListener() {
         // Measures how far the text overflows the field: layout height minus the view height less
         // top and bottom compound padding, e.g. 500 px of text in a 300 px view with 20 px
         // padding on each side gives 500 - 260 = 240 extra.
         private boolean isContentScrollable(EditText editText) {
            int scrollY = editText.getScrollY();
            int contentHeight = editText.getLayout().getHeight();
            int maxContentHeight = editText.getHeight();
            int paddingTop = editText.getCompoundPaddingTop();
            int paddingBottom = editText.getCompoundPaddingBottom();
            maxContentHeight -= paddingTop + paddingBottom;
            int contentExtra = contentHeight - maxContentHeight;

            if (contentExtra == 0) { // Meaning not scrollable.
               return false;
            }

            // True when scrolled down at all or not yet at the bottom: with 240 extra, scrollY 0
            // gives 0 < 239. When the text is shorter than the field the extra is negative, and
            // scrollY 0 fails both tests.
            return (scrollY > 0) || (scrollY < (contentExtra - 1));
         }

         // While the text can scroll, the parent is asked not to intercept touches so a drag
         // scrolls the text instead of the enclosing view; ACTION_UP releases that request, and
         // returning false keeps the EditText's own touch handling.
         public boolean onTouch(View v, MotionEvent event) {
            if (isContentScrollable(contentInput)) {
               v.getParent().requestDisallowInterceptTouchEvent(true);

               switch (event.getAction()) {
                  case MotionEvent.ACTION_UP:
                     v.getParent().requestDisallowInterceptTouchEvent(false);
                     break;
               }
            }
            return false;
         }
      });
   }

   /**
    * With neither an email nor a phone number on the login response, the radio group is hidden and
    * only the free-form field is shown; otherwise the bound option is labelled with the email, or
    * with the phone number when no email exists.
    */
   private void updateContactOptions() {
      ApiLoginResponse response = FVNetClient.mResponseApiLoginSync;
      boolean hasEmail = StringUtils.isNotEmpty(response.email);
      boolean hasPhoneNumber = StringUtils.isNotEmpty(response.phoneNumber);

      if (!hasEmail && !hasPhoneNumber) {

         contactGroup.setVisibility(View.GONE);
         otherContactLayout.setVisibility(View.VISIBLE);

      } else {

         String contactText = null;
         if (hasEmail) {
            contactText = getString(R.string.option_use_bound_email, response.email);
         } else {
            contactText = getString(R.string.option_use_bound_phone_number, response.phoneNumber);
         }
         boundContactOption.setText(contactText);

         // A default choice is made only when the group was hidden, so a selection the user
         // already made in a visible group is kept.
         if (contactGroup.getVisibility() != View.VISIBLE) {

            contactGroup.setVisibility(View.VISIBLE);

            // By default select other contact option if it was not empty.
            if (otherContactInput.getText().length() > 0) {
               otherContactOption.setChecked(true);
            } else {
               boundContactOption.setChecked(true);
            }
         }
      }
   }

   /**
    * Requires a checked type, 10 to 240 content characters inclusive, and a contact: the bound
    * option checked while the login response has an email or phone, or else any text in the
    * other-contact field. E.g. 9 characters gives false; 10 characters with a type and the bound
    * option checked against a stored email gives true.
    */
   private boolean canSubmit() {

      if (typeGroup.getCheckedRadioButtonId() == -1) {
         return false;
      }

      if (contentInput.length() < 10 || contentInput.length() > 240) {
         return false;
      }

      ApiLoginResponse response = FVNetClient.mResponseApiLoginSync;
      if ((StringUtils.isNotEmpty(response.email) || StringUtils.isNotEmpty(response.phoneNumber)) &&
          (contactGroup.getCheckedRadioButtonId() == R.id.optionUseBoundEmailPhoneNumber)) {
         return true;
      }

      if (otherContactInput.length() > 0) {
         return true;
      }

      return false;
   }

   private void submitFeedback() {
      // Drops the tap while an earlier request is still pending.
      if (requestId != 0) {
         LogUtils.debug("mIsRegistering == true, ignore register");
         return;
      }

      // Any checked id other than the issue and suggestion options is sent as "other".
      String feedbackType = "other";

      switch (typeGroup.getCheckedRadioButtonId()) {

         case R.id.optionIssue: {
            feedbackType = "issue";
            break;
         }

         case R.id.optionSuggestion: {
            feedbackType = "suggestion";
            break;
         }


      }

      String feedbackContact;
      // The bound choice sends the email when present and otherwise the phone number.
      if (contactGroup.getCheckedRadioButtonId() == R.id.optionUseBoundEmailPhoneNumber) {
         ApiLoginResponse response = FVNetClient.mResponseApiLoginSync;
         feedbackContact = StringUtils.isNotEmpty(response.email) ?
         response.email : response.phoneNumber;
      } else {
         feedbackContact = otherContactInput.getText().toString();
      }

      // Request body: AppConfig.commonParams plus the command, the login username and
      // FVNetClient.mPassword, and the three form fields; it is JSON-encoded and posted to
      // /client.php.
      final JsonUtils.ParamBuilder paramBuilder =
         JsonUtils.builder(AppConfig.commonParams)
            .add("cmd", "ClientApiFeedback/Feedback")
            .add("username", FVNetClient.mResponseApiLoginSync.username)
            .add("password", FVNetClient.mPassword)
            .add("Type", feedbackType)
            .add("Content", contentInput.getText().toString())
            .add("Contact", feedbackContact);

      FVNetClient.ProgressCallback callback = new FVNetClient.ProgressCallback() {
         public void onNetClientProgress(FVNetClient.ResponseInfo responseInfo) {

            // Check if this is the pending feedback request.
            if (responseInfo.isRequest(requestId)) {
               requestId = 0;
            }

            // Parsed before success is checked; a completed request whose body yields no JSON
            // object takes the failure branch below.
            JSONObject jsonObject = JsonUtils.parseObject(responseInfo.getResponseString());
            if (responseInfo.isOverSucceeded() && jsonObject != null) {
               String result = jsonObject.optString("Result");
               if (StringUtils.isEqual(result, "Success")) {
                  LogUtils.debug("Feedback successfully");
                  // Both the OK button and cancelling the dialog close the activity.
                  Runnable successRunnable = new Runnable() {
                     public void run() {
                        finish();
                     }
                  };
                  DialogHelper.getInstance()
                     .setMessage(R.string.prompt_submit_successfully)
                     .setPositiveButton(R.string.action_ok, successRunnable)
                     .setCancelable(true, successRunnable)
                     .show();
               } else {
                  String error = jsonObject.optString("Error");
                  LogUtils.debug("Feedback failed, error: %s", error);
                  // Shows the server's Error text when it is present, else a generic
                  // protocol-error message.
                  if (StringUtils.isNotEmpty(error)) {
                     Toast.makeText(FeedbackActivity.this, error, Toast.LENGTH_SHORT).show();
                  } else {
                     Toast.makeText(FeedbackActivity.this, R.string.prompt_submit_failed_protocol_error, Toast.LENGTH_SHORT).show();
                  }
               }
            } else {
               // A cancelled request shows nothing; any other failure shows the network-error
               // toast.
               if (responseInfo.overError != FVNetClient.OverError.Canceled) {
                  LogUtils.error("Feedback failed");
                  Toast.makeText(FeedbackActivity.this, R.string.prompt_submit_failed_network_error, Toast.LENGTH_SHORT).show();
               }
            }
         }
      };

      // Storing the id arms the guard at the top of this method until the callback clears it.
      requestId = FVNetClient.Instance().appHttpRequestParams("/client.php", JsonUtils.encode(paramBuilder), callback);
   }

   public void onClick(View view) {
      switch (view.getId()) {
         case R.id.buttonFeedback: {
            submitFeedback();
            break;
         }
      }
   }

   /**
    * The toolbar home arrow closes the screen; the item is still passed to the superclass.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      if (android.R.id.home == item.getItemId()) {
         finish();
      }

      return super.onOptionsItemSelected(item);
   }

   /**
    * Back only finishes the activity and does not call the superclass.
    */
   public void onBackPressed() {
      finish();
   }
}

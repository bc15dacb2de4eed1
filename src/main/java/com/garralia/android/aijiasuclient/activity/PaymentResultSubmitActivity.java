/*
 * Resubmits a payment result saved under "LastPaymentResult" in the "PrefPurchase" preferences by
 * posting it to the record's notify URL. Other screens call promptIfPending, which loads the saved
 * record and then either asks the user or starts this activity directly. onCreate loads the record
 * again and submits it. The static active flag is set in onCreate and cleared in finish and
 * onDestroy, so no second prompt appears while this screen is up. A "Success" reply removes the
 * saved record and hands off to MainActivity; any other outcome offers a retry and leaves the
 * record stored for a later attempt.
 */
package com.garralia.android.aijiasuclient.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.garralia.android.aijiasuclient.AppConfig;
import com.garralia.android.aijiasuclient.DebugConfig;
import com.garralia.android.aijiasuclient.FVApp;
import com.garralia.android.aijiasuclient.R;
import com.garralia.android.aijiasuclient.model.PaymentRecord;
import com.garralia.android.aijiasuclient.status.ResultStatus;
import com.garralia.android.util.DialogHelper;
import com.garralia.android.util.JsonUtils;
import app.util.StringUtils;
import com.garralia.android.fvcore.FVNetClient;

import org.json.JSONObject;

public class PaymentResultSubmitActivity extends BaseActivity
{
	/**
	 * Static, so it is shared by every instance; promptIfPending reads it to tell whether a submit
	 * screen already exists.
	 */
	private static boolean active = false;
	
	public static enum PromptMode
	{
		AskUser, Silent
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_result_submit);
		setStatusBarColor(R.color.colorPrimary, false);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.a(true);
		actionBar.b(false);

		active = true;
		
		// When nothing is pending the loaded record is null, and submitPaymentResult closes the
		// screen at once.
		submitPaymentResult(loadLastPaymentResult());
	}

	@Override
	public void finish()
	{
		super.finish();
		// Cleared in both finish and onDestroy, so the flag drops whether the screen is closed by
		// code or destroyed by the system.
		active = false;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		active = false;
	}
	
	private static void clearLastPaymentResult()
	{
		SharedPreferences pref = FVApp.instance.getSharedPreferences("PrefPurchase", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("LastPaymentResult");
		editor.apply();
	}
	
	private static PaymentRecord loadLastPaymentResult()
	{
		SharedPreferences pref = FVApp.instance.getSharedPreferences("PrefPurchase", MODE_PRIVATE);
		// A missing key is read as an empty string, so whether anything counts as pending depends
		// on PaymentRecord.parse returning null for it.
		return PaymentRecord.parse(pref.getString("LastPaymentResult", ""));
	}
	
	private void submitPaymentResult(final PaymentRecord record)
	{
		if (record == null) {
			finish();
			return;
		}
		
		String resultJson = null;
		if (record.result != null) resultJson = record.result.toString();
		// A null result is sent as an empty string, so the "result" parameter is always present.
		if (resultJson == null) resultJson = "";
		
		JsonUtils.JsonParams params = JsonUtils.newParams(AppConfig.baseParams).put("result", resultJson);
		String jsonParams = JsonUtils.toJson(params);
		FVNetClient.Instance().appHttpRequestParams(record.notifyUrl, jsonParams, new FVNetClient.ProgressCallback()
		{
			@Override
			public void onNetClientProgress(FVNetClient.ResponseInfo responseInfo)
			{
				JSONObject responseResult = JsonUtils.parseObject(responseInfo.getResponseString());
				boolean success = false;
				// Success needs both a completed request and a body whose "NotifyResult" field is
				// exactly "Success"; a body that yields a null object counts as failure.
				if (responseInfo.isOverSucceeded() && responseResult != null) {
					String notifyResponse = responseResult.optString("NotifyResult");
					if (StringUtils.equals(notifyResponse, "Success")) {
						success = true;
					}
				}
				// The debug flag overrides a real success, so the failure dialog can be exercised.
				if (DebugConfig.DebugFlags.forcePaymentResultSubmitFailure) {
					Toast.makeText(PaymentResultSubmitActivity.this, "PaymentResultSubmitForceFailure", Toast.LENGTH_LONG).show();
					success = false;
				}
				if (success) {
					// The record is cleared first, so a later promptIfPending finds nothing and
					// returns false.
					clearLastPaymentResult();
					finish();
					MainActivity.showPaymentResult(PaymentResultSubmitActivity.this, record.orderId, ResultStatus.Success);
				} else {
					// The dialog cannot be dismissed by touch, so the user must choose. The button
					// labelled yes sends a fresh request with the same record, and the one
					// labelled no only closes the screen.
					DialogHelper.create().setMessage(R.string.prompt_payment_result_submit_failed)
						.setCancelable(false, null).setCanceledOnTouchOutside(false)
						.setNegativeButton(R.string.action_yes, new Runnable() {
							@Override
							public void run() {
								submitPaymentResult(record);
							}
						})
						.setPositiveButton(R.string.action_no, new Runnable() {
							@Override
							public void run() {
								finish();
							}
						})
						.setOwner(PaymentResultSubmitActivity.this)
						.show();
				}
			}
		});
	}

	public static boolean promptIfPending(final Context context, PromptMode mode)
	{
		PaymentRecord paymentRecord = loadLastPaymentResult();
		if (paymentRecord != null) {
			// While a submit screen is already up this reports the pending record but neither
			// prompts nor starts another instance.
			if (active) return true;
			switch (mode) {
			case AskUser:
				DialogHelper.create().setMessage(R.string.prompt_payment_result_unsubmitted)
					.setNegativeButton(R.string.action_yes, new Runnable() {
						@Override
						public void run() {
							context.startActivity(new android.content.Intent(context, PaymentResultSubmitActivity.class));
						}
					})
					.setPositiveButton(R.string.action_no, null).show();
				break;
			// Silent mode reaches this branch and opens the submit screen without asking.
			default:
				context.startActivity(new android.content.Intent(context, PaymentResultSubmitActivity.class));
				break;
			}
			// True means a record is pending, even when the user declines the prompt.
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

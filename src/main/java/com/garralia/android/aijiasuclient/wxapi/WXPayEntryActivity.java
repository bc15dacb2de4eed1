/*
 * Receives WeChat payment callbacks. onCreate and onNewIntent pass the incoming intent to the
 * SDK's IWXAPI, which calls back onResp with the response. onResp turns the response into success
 * or failure, hands it to MainActivity under the channel "app_wechat", and closes this activity.
 * appId must be set before the activity is created, because onCreate builds the API from it.
 */
package com.garralia.android.aijiasuclient.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garralia.android.fvclient.activity.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.Logger;
import payment.PayResult;

public class WXPayEntryActivity
    extends Activity 
    implements IWXAPIEventHandler 
{
    /**
     * Static and shared by every instance; it is read only in onCreate.
     */
    public static String appId;

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        api = WXAPIFactory.createWXAPI(this, appId);
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) 
    {
        super.onNewIntent(intent);
        
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) 
    {
    }

    @Override
    public void onResp(BaseResp resp) 
    {
        // Starts as failure. Only a pay-type response with errCode 0 becomes success, so any other
        // code or response type stays failure.
        PayResult pr = PayResult.Failure;

        Logger.debugWithTag("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && 
            resp.errCode == 0) 
            pr = PayResult.Success;
        MainActivity.launchPaymentResult(this, "app_wechat", pr);

        // The activity only relays the result, so it closes once the result is reported.
        finish();
    }
}

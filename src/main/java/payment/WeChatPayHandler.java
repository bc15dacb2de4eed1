/*
 * Starts a WeChat payment from the server's pay map. It registers the app id with the WeChat SDK,
 * builds either a business-webview request or a PayReq, and sends it to the WeChat app.
 */
package payment;

import android.content.Intent;
import android.widget.Toast;

import com.garralia.android.aijiasuclient.wxapi.WXPayEntryActivity;
import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import app.util.StringUtils;

public class WeChatPayHandler implements PayHandler {
    @Override
    public String name() {
        return "app_wechat";
    }

    @Override
    public void pay(MainActivity activity, Map map) {
        String appId = (String) map.get("appid");
        // The app id is stored in a static field of WXPayEntryActivity before the request is sent.
        WXPayEntryActivity.appId = appId;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);

        // A businessType of 12 selects the business-webview request; any other value builds a
        // standard PayReq from the map's lowercase keys.
        int businessType = StringUtils.parseIntOrZero((String) map.get("businessType"));
        BaseReq req;
        if(businessType == 12) {
            WXOpenBusinessWebview.Req request = new WXOpenBusinessWebview.Req();
            req = request;
            request.businessType = businessType;
            HashMap queryInfo = new HashMap();
            // Only preEntrustWebId is passed on, under the key pre_entrustweb_id.
            queryInfo.put("pre_entrustweb_id", (String)map.get("preEntrustWebId"));
            request.queryInfo = queryInfo;
        } else {
            PayReq request = new PayReq();
            req = request;
            // Each field is copied as given; the signature and nonce come from the map, and
            // nothing is computed here.
            request.appId = appId;
            request.partnerId = (String) map.get("partnerid");
            request.prepayId = (String) map.get("prepayid");
            request.nonceStr = (String) map.get("noncestr");
            request.timeStamp = (String) map.get("timestamp");
            request.packageValue = (String) map.get("package");
            request.sign = (String) map.get("sign");
        }
        // 该方法会前往微信
        if (!api.sendReq(req)) {
            // When sendReq returns false, the user sees a toast and the None result. A successful
            // send opens no result screen here.
            Toast.makeText(FVApp.appContext, AppResources.string.prompt_can_not_start_wechat,
                    Toast.LENGTH_LONG).show();
            MainActivity.launchPaymentResult(activity, name(), PayResult.None);
        }
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public void onActivityResult(MainActivity activity, int requestCode, Intent data) {

    }
}

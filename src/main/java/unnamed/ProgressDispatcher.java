/*
 * Routes one network-client progress callback to one of three targets chosen by type. Type 0 only
 * marks route data as ready on the service. Type 1 and every other type handle a captcha response,
 * for the register or the reset-password fragment, with the same steps. A matching pending request
 * id is cleared and the JSON response is parsed. A Base64 Captcha field is decoded into a bitmap
 * that is shown, while any ErrorMessage is shown in a dialog instead.
 */
package unnamed;

import app.util.CommonUtils;
import app.util.Logger;
import app.util.StringUtils;
import android.content.ComponentCallbacks;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;

import com.garralia.android.fvclient.fragment.login.RegisterFragment;
import com.garralia.android.fvclient.fragment.login.ResetPasswordFragment;
import com.garralia.android.fvclient.vpn.FVService;
import com.garralia.android.fvcore.FVNetClient;

import org.json.JSONObject;

public final class ProgressDispatcher implements FVNetClient.ProgressCallback {

    public final int type;
    /**
     * Cast according to type, so type and target must be paired or the cast fails with
     * ClassCastException.
     */
    public final ComponentCallbacks target;
    public ProgressDispatcher(ComponentCallbacks target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onNetClientProgress(FVNetClient.ResponseInfo info) {
        switch (type) {
            case 0: {
                FVService service = (FVService) target;
                service.routeDataReady = true;
                break;
            }
            case 1: {
                RegisterFragment fragment = (RegisterFragment) target;
                // Clears the stored id only when this response answers that request.
                if (info.isRequest(fragment.captchaRequestId)) {
                    fragment.captchaRequestId = 0;
                }
                JSONObject json = CommonUtils.parseJsonObject(info.getResponseString());
                Bitmap bitmap = null;
                // Only a succeeded response that parses as a JSON object is examined; anything
                // else leaves bitmap null and shows the refresh text.
                if (info.isOverSucceeded() && json != null) {
                    String captcha = json.optString("Captcha");
                    String msg = json.optString("ErrorMessage");
                    // An ErrorMessage takes priority over a Captcha: the message is shown and the
                    // image is still treated as failed.
                    if (StringUtils.isNotEmpty(msg)) {
                        MessageDialog.showMessage(msg);
                    } else if (StringUtils.isNotEmpty(captcha)) {
                        byte[] buffer = null;
                        try {
                            // Malformed Base64 throws IllegalArgumentException, which is swallowed
                            // so the result falls through to the failure display.
                            buffer = Base64.decode(captcha, Base64.DEFAULT);
                        } catch (IllegalArgumentException ignore) {
                        }
                        if (buffer != null) {
                            // decodeByteArray returns null for bytes that are not an image, which
                            // also leads to the failure branch.
                            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                        }
                    }
                }
                // On failure the image is cleared and made invisible, keeping its space, and the
                // refresh text is shown in its place.
                if (bitmap == null) {
                    Logger.debug("load captcha failed");
                    fragment.captchaImage.setImageDrawable(null);
                    fragment.refreshCaptchaText.setVisibility(View.VISIBLE);
                    fragment.captchaImage.setVisibility(View.INVISIBLE);
                } else {
                    Logger.debug("load captcha succeeded");
                    fragment.captchaImage.setImageBitmap(bitmap);
                    fragment.captchaImage.setVisibility(View.VISIBLE);
                    fragment.refreshCaptchaText.setVisibility(View.INVISIBLE);
                }
                break;
            }
            // Every type other than 0 and 1 lands here, and the target is assumed to be the
            // reset-password fragment.
            default:
                ResetPasswordFragment fragment = (ResetPasswordFragment) target;
                // Same steps as type 1, applied to the reset-password fragment's fields.
                if (info.isRequest(fragment.captchaRequestId)) {
                    fragment.captchaRequestId = 0;
                }
                JSONObject json = CommonUtils.parseJsonObject(info.getResponseString());
                Bitmap bitmap = null;
                if (info.isOverSucceeded() && json != null) {
                    String captcha = json.optString("Captcha");
                    String msg = json.optString("ErrorMessage");
                    if (StringUtils.isNotEmpty(msg)) {
                        MessageDialog.showMessage(msg);
                    } else if (StringUtils.isNotEmpty(captcha)) {
                        byte[] buffer = null;
                        try {
                            buffer = Base64.decode(captcha, Base64.DEFAULT);
                        } catch (IllegalArgumentException ignore) {
                        }
                        if (buffer != null) {
                            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                        }
                    }
                }
                if (bitmap == null) {
                    Logger.debug("load captcha failed");
                    fragment.captchaImage.setImageDrawable(null);
                    fragment.refreshCaptchaText.setVisibility(View.VISIBLE);
                    fragment.captchaImage.setVisibility(View.INVISIBLE);
                } else {
                    Logger.debug("load captcha succeeded");
                    fragment.captchaImage.setImageBitmap(bitmap);
                    fragment.captchaImage.setVisibility(View.VISIBLE);
                    fragment.refreshCaptchaText.setVisibility(View.INVISIBLE);
                }
        }
    }
}

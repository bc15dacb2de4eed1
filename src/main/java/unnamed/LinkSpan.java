package unnamed;

import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;

import app.config.AppConfig;
import app.util.CommonUtils;

/**
 * A link inside a text. Kind 1 runs the Runnable it holds; kinds 0 and 3 open the URL of the
 * URLSpan it replaces (a URL without a scheme is a page of the mobile site).
 */
public final class LinkSpan extends ClickableSpan {
    private final Object host;
    private final Object target;
    private final int kind;

    public LinkSpan(Object host, Object target, int kind) {
        this.host = host;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View widget) {
        if (kind == 1) {
            ((Runnable) target).run();
            return;
        }
        String url = ((URLSpan) target).getURL();
        if (Uri.parse(url).getScheme() == null) url = CommonUtils.joinUrl(AppConfig.mobileUrl, url);
        FVApp.instance.openUrl(0, url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(FVApp.appContext.getColor(R.color.colorPrimary));
        ds.setUnderlineText(false);
    }
}

package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Usage statistics through Umeng: events with their parameters, and page starts and ends.
 */
public final class Analytics {
    public static final Analytics instance = new Analytics();

    /** The application context events are logged with; FVApp sets it in onCreate. */
    public Context app;

    public void logEvent(String eventName, Map params) {
        if (app != null) MobclickAgent.onEventObject(app, eventName, params);
    }

    public void pageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public void pageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }
}

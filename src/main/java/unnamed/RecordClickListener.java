package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;

import app.config.AppConfig;

/**
 * Click actions that need no owner. Kind 0 opens the ICP record address outside the app; kind 1
 * opens the help page from a server list or its drawer.
 */
public class RecordClickListener implements View.OnClickListener {
    private final int kind;

    public RecordClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                FVApp.instance.openUrl(0, v.getContext().getString(R.string.url_icp_record));
                break;
            case 1: {
                Activity activity = findActivity(v.getContext());
                if (activity != null) {
                    AppConfig.navigate(activity, R.id.action_global_helpFragment);
                }
                break;
            }
        }
    }

    /**
     * The activity behind a view's context; a dialog's views have the activity wrapped in a theme.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

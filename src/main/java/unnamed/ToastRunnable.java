/*
 * Shows a long toast over the given FVService, choosing the text by mode. Mode 0 gives the
 * reconnection-failed prompt, mode 1 gives the advanced-routing-failed prompt, and any other value
 * gives the attempting-reconnect prompt.
 */
package unnamed;

import android.widget.Toast;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.vpn.FVService;

public final class ToastRunnable implements Runnable
{
    public final int mode;
    public final FVService service;

    public ToastRunnable(final FVService service, final int mode) {
        this.mode = mode;
        this.service = service;
    }
    
    @Override
    public final void run() {
        final int messageRes;
        switch (this.mode) {
            // The default case is listed first, but it is chosen only when the mode is neither 0
            // nor 1.
            default: {
                messageRes = R.string.prompt_reconnection_attempting_reconnect;
                break;
            }
            case 1: {
                messageRes = R.string.prompt_advanced_routing_failed_to_load;
                break;
            }
            case 0: {
                messageRes = R.string.prompt_reconnection_failed;
                break;
            }
        }
        Toast.makeText(this.service, messageRes, Toast.LENGTH_LONG).show();
    }
}

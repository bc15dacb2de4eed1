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
        final int n;
        // Mode 0 and 1 choose their own message; every other mode shows the reconnect-attempt
        // text.
        switch (this.mode) {
            default: {
                n = R.string.prompt_reconnection_attempting_reconnect;
                break;
            }
            case 1: {
                n = R.string.prompt_advanced_routing_failed_to_load;
                break;
            }
            case 0: {
                n = R.string.prompt_reconnection_failed;
                break;
            }
        }
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.service, n, 1).show();
    }
}

/*
 * Adapts Google Play Billing to PayHandler by passing the pay map to the shared GooglePlayBilling
 * instance. That instance's own listeners report results, so onActivityResult does nothing.
 */
package payment;

import android.content.Intent;

import com.garralia.android.fvclient.activity.MainActivity;

import java.util.Map;

public class GooglePlayHandler implements PayHandler {

    @Override
    public String name() {
        return "googleplay_billing";
    }

    @Override
    public void pay(MainActivity activity, Map payMap) {
        GooglePlayBilling.getInstance().launchPurchaseFlow(activity, payMap);
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public void onActivityResult(MainActivity activity, int requestCode, Intent data) {

    }
}

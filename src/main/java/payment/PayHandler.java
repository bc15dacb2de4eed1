/*
 * Common interface that the registry looks up by name or type; pay starts a payment from a
 * server-supplied map.
 */
package payment;

import android.content.Intent;

import com.garralia.android.fvclient.activity.MainActivity;

import java.util.Map;

public interface PayHandler {
    String name();

    void pay(MainActivity activity, Map payMap);

    int getType();

    void onActivityResult(MainActivity activity, int requestCode, Intent data);
}

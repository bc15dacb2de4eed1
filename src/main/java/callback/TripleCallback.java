/*
 * Passes an Event together with a success Callback and a failure Callback.
 */
package callback;

import base.Callback;
import event.Event;

public interface TripleCallback {
    void dispatch(Event vpnEvent, Callback success, Callback failure);
}

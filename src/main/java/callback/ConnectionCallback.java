/*
 * Single-method interface that receives one Event through handle.
 */
package callback;

import event.Event;

public interface ConnectionCallback {
    void handle(Event vpnEvent);
}

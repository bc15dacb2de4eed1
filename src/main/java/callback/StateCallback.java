/*
 * Single-method interface that receives one Event through process.
 */
package callback;

import event.Event;

public interface StateCallback {
    void process(Event vpnEvent);
}

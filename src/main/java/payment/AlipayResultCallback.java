/*
 * Main-thread step that passes the SDK result map and the task's activity to the task's handler's
 * handleResult.
 */
package payment;

import java.util.Map;

class AlipayResultCallback implements Runnable {
    final AlipayPayTask task;
    final Map result;

    AlipayResultCallback(AlipayPayTask task, Map result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        task.handler.handleResult(task.activity, result);
    }
}

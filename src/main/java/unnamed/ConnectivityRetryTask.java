/*
 * Runs one upload attempt that waits for connectivity. It first queues a TaskRunnable for the
 * owner's storeQueue on the owner's taskQueue. It then uploads at once if the active network is
 * connected, or otherwise queues a RetryRunnable with the same request and count. A RetryException
 * hands the request to the owner's scheduler with the count raised by one, and onFinished runs
 * last on every path.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityRetryTask implements Runnable
{
    public final int retryCount;
    public final ConnectionRetry owner;
    public final Runnable onFinished;
    public final UploadTarget request;

    public ConnectivityRetryTask(final ConnectionRetry owner, final UploadTarget request, final int retryCount, final Runnable onFinished) {
        this.owner = owner;
        this.request = request;
        this.retryCount = retryCount;
        this.onFinished = onFinished;
    }
    
    @Override
    public final void run() {
        final TaskQueue taskQueue = (TaskQueue)owner.taskQueue;
        try {
            final TaskQueue storeQueue = (TaskQueue)owner.storeQueue;
            taskQueue.runTask(new TaskRunnable(storeQueue, 1));
            final NetworkInfo activeNetworkInfo = ((ConnectivityManager)((Context)owner.context).getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, which is treated
            // the same as a disconnected one.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                owner.upload(request, retryCount);
            }
            else {
                taskQueue.runTask(new RetryRunnable(owner, request, retryCount));
            }
        }
        catch (RetryException ex) {
            ((RetryScheduler)owner.scheduler).schedule(request, retryCount + 1, false);
        }
        finally {
            onFinished.run();
        }
    }
}

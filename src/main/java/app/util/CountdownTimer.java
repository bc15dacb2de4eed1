package app.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 * <p>
 * Example of showing a 30 second countdown in a text field:
 * <p>
 * <pre class="prettyprint">
 * new CountdownTimer(30000, 1000) {
 *     public void onTick(long millisUntilFinished) {
 *         mTextField.setText("seconds remaining: " + millisUntilFinished / 1000);
 *     }
 * <p>
 *     public void onFinish() {
 *         mTextField.setText ("done!");
 *     }
 * }.start();
 * </pre>
 * <p>
 * The calls to {@link #onTick(long)} are synchronized to this object so that one
 * call to {@link #onTick(long)} won't ever occur before the previous callback
 * is complete.  This is only relevant when the implementation of
 * {@link #onTick(long)} takes an unreasonable amount of time to execute.
 *
 */

public abstract class CountdownTimer {

    /**
     * 	Constructs a instance that contains the {@link CountdownTimer} to run the countdown.
     *
     * 	@param millisInFuture The number of millis in the future from the call to {@link #start()} until the countdown is done and {@link #onFinish()} is called.
     *
     * 	@param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
     */
    public CountdownTimer(long millisInFuture, long countDownInterval) {
        // No validation here. millisInFuture of zero or less makes start() finish at once.
        // countDownInterval must be positive, or the catch-up loop never ends.
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     *  Cancels the countdown.
     */
    public final synchronized void cancel() {
        // The flag also stops a message already being handled, and removeMessages drops the queued
        // ones.
        cancelled = true;
        handler.removeMessages(MSG);
    }

    /**
     * Start timers the countdown.
     */
    public final synchronized CountdownTimer start() {
        cancelled = false;
        if(millisInFuture <= 0) {
            onFinish();
            return this;
        }
        // elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes do not move
        // the deadline.
        stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
        Message msg = handler.obtainMessage(MSG);
        handler.sendMessage(msg);
        return this;
    }


    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    private static final int MSG = 1;
    private boolean cancelled = false;
    private final long millisInFuture;				// 要倒计时的毫秒
    private final long countDownInterval;				// 每次触发倒计时的时间间隔

    private long stopTimeMillis;				// 倒计时终止时间

    /**
     * The no-argument Handler binds to the constructing thread's Looper. Construct on a Looper
     * thread; all callbacks run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                if (!cancelled) {
                    final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

                    // The deadline is reached, so onFinish runs without a final onTick.
                    if (millisLeft <= 0) {
                        onFinish();
                    } else {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft);

                        // 剩余时间比一个间隔短时, 不用加间隔
                        if(millisLeft < countDownInterval) {
                            // Wakes exactly at the deadline. For example, with 300 ms left and a
                            // 1000 ms interval, the next message comes at 300 ms and calls
                            // onFinish.
                            sendMessageDelayed(obtainMessage(MSG), stopTimeMillis - SystemClock.elapsedRealtime());
                        } else {
							/*
							 * take into account user's onTick taking time to
							 * execute
							 */
                            long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                            // special case: user's onTick took more than
                            // interval to
                            // complete, skip to next interval
                            while (delay < 0) delay += countDownInterval;
                            // With a 1000 ms interval, an onTick taking 250 ms gives 750. One
                            // taking 2300 ms gives -1300, then -300, then 700, so missed ticks are
                            // skipped.
                            sendMessageDelayed(obtainMessage(MSG), delay);
                        }
                    }
                }
            }
        };
    };

}

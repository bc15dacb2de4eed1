/*
 * Wraps one of several deferred callbacks in a Runnable, with the kind code choosing what run()
 * does with the payload and value. Kind 0 reports a progress value to a recorder and kind 1 tells
 * a list of init callbacks that setup succeeded or failed. Kind 2 passes the value to an updater,
 * and any kind other than 0 to 3 passes it to an indexed handler. Kind 3 finishes a load-more on
 * the refresh layout. The three-argument list constructor always sets kind 1 and copies the list,
 * so later changes to the caller's list don't change who is notified.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public final class CallbackRunnable implements Runnable {
    /**
     * Chooses the branch in run(). The payload must be the type that branch casts to, because
     * run() casts without checking and a mismatch throws ClassCastException.
     */
    public final int kind;
    public final Object payload;
    public final int value;

    public CallbackRunnable(List list, int value, Throwable throwable) {
        this.kind = 1;
        Checks.checkNotNull(list, "initCallbacks cannot be null");
        // The callbacks notified in run() are the ones present when this object was built.
        this.payload = new ArrayList(list);
        this.value = value;
    }

    public CallbackRunnable(int value, int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.value = value;
    }

    @Override
    public void run() {
        switch(this.kind) {
            case 0: {
                EventRecorder recorder = (EventRecorder) ((RefreshHolder) (this.payload)).listener;
                if(recorder != null) {
                    recorder.onProgress(this.value);
                }
                break;
            }
            case 1: {
                List list = (List) this.payload;
                int size = list.size();
                int state = this.value;
                // Only a value of exactly 1 counts as success. Any other value, including 0 or a
                // negative number, calls onFailed on every callback in the copied list.
                if(state != 1) {
                    int index = 0;
                    while(index < size) {
                        ((InitCallbackHandler)list.get(index)).onFailed();
                        ++index;
                    }
                }
                else {
                    int index = 0;
                    while(index < size) {
                        ((InitCallbackHandler)list.get(index)).onInitialized();
                        ++index;
                    }
                }
                break;
            }
            case 2: {
                ((PendingUpdater) this.payload).update(this.value);
                break;
            }
            case 3: {
                LoadMoreFinishTask task = (LoadMoreFinishTask) this.payload;
                SmartRefreshLayout layout = task.layout;
                // rc is looked up only when layout.M is set and the value is negative. In every
                // other case it stays null, and the cleanup below can take the animated branches.
                RefreshConfig rc = layout.M && this.value < 0 ? layout.x0.d(layout.b) : null;
                if(rc != null) {
                    rc.onAnimationUpdate(ValueAnimator.ofInt(new int[]{0, 0}));
                }
                AnimatorEndListener listener = new AnimatorEndListener(7, this);
                int spinner = layout.b;
                Animator animator;
                // A positive spinner animates back to 0. A non-zero spinner with no rc also
                // animates to 0, unless noMoreData and layout.G both hold; in that case it
                // animates to threshold, or the status is reset when the spinner is already at or
                // past it. For example, spinner -120 with n0 100 gives threshold -100 and animates
                // to -100. Every remaining case cancels the rebound animator and moves the spinner
                // to 0 at once.
                if(spinner > 0) {
                    animator = layout.A0.startSpinnerAnimation(0);
                }
                else if(rc == null && spinner != 0) {
                    if(!task.noMoreData || !layout.G) {
                        animator = layout.A0.startSpinnerAnimation(0);
                    }
                    else {
                        int threshold = -layout.n0;
                        if(spinner < threshold) {
                            animator = layout.A0.startSpinnerAnimation(threshold);
                        }
                        else {
                            layout.u(RefreshStatus.None);
                            animator = null;
                        }
                    }
                }
                else {
                    ValueAnimator reboundAnimator = layout.K0;
                    if(reboundAnimator != null) {
                        reboundAnimator.cancel();
                        layout.K0 = null;
                    }
                    layout.A0.moveSpinnerTo(0, false);
                    layout.A0.changeState(RefreshStatus.None);
                    animator = null;
                }
                // The same listener runs when the animation ends, or straight away when nothing
                // was animated, so the finishing step happens on both paths.
                if(animator != null) {
                    animator.addListener(listener);
                }
                else {
                    listener.onAnimationEnd(null);
                }
                break;
            }
            default: {
                ((IndexedHandler) this.payload).handle(this.value);
            }
        }
    }
}

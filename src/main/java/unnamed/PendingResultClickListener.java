package unnamed;

import android.content.Context;
import android.content.Intent;

import com.garralia.android.fvclient.activity.PaymentResultSubmitActivity;

/**
 * Dialog action around a stored payment result. Kind 1 opens PaymentResultSubmitActivity, which
 * submits the result.
 */
public final class PendingResultClickListener implements Runnable {
    public final Context context;
    public final int kind;

    public PendingResultClickListener(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            context.startActivity(new Intent(context, PaymentResultSubmitActivity.class));
        }
    }
}

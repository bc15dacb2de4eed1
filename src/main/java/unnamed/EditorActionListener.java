package unnamed;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key (done, go, send or enter) on a form's last field: hides the keyboard
 * and runs the form's submit step.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final Activity activity;
    public final Runnable action;

    public EditorActionListener(Activity activity, Runnable action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // A hardware enter key reports both its down and its up; only the down submits.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        KeyboardUtils.hideKeyboard(activity);
        action.run();
        return true;
    }
}

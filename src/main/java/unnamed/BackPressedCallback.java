package unnamed;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.garralia.android.fvclient.fragment.AppWebViewFragment;

/**
 * The system back key, always enabled while its owner is started. Kind 0 steps back in an
 * AppWebViewFragment; any other kind (2 LoginActivity, 3 MainActivity) runs the activity's
 * onSupportNavigateUp.
 */
public final class BackPressedCallback extends OnBackPressedCallback {
    public final int kind;
    public final Object owner;

    public BackPressedCallback(int kind, Object owner) {
        super(true);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void handleOnBackPressed() {
        if (kind == 0) {
            ((AppWebViewFragment) owner).onBackPressed();
        } else {
            ((AppCompatActivity) owner).onSupportNavigateUp();
        }
    }
}

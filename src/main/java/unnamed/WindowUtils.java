package unnamed;

import android.os.Build;
import android.view.Window;

import androidx.annotation.RequiresApi;

/**
 * Window flags around the system VPN consent dialog (API 31+): overlay windows of other apps are
 * hidden before the dialog opens and allowed again once it has answered.
 */
@RequiresApi(Build.VERSION_CODES.S)
public final class WindowUtils {
    private WindowUtils() {
    }

    public static void prepareWindow(Window window) {
        window.setHideOverlayWindows(true);
    }

    public static void update(Window window) {
        window.setHideOverlayWindows(false);
    }
}

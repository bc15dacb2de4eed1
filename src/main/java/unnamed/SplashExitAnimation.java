package unnamed;

import android.window.SplashScreen;
import android.window.SplashScreenView;

/**
 * Takes over the system splash screen's exit animation without removing its view, so the
 * splash activity's own screen stays until it launches the next one.
 */
public final class SplashExitAnimation implements SplashScreen.OnExitAnimationListener {
    @Override
    public void onSplashScreenExit(SplashScreenView view) {
    }
}

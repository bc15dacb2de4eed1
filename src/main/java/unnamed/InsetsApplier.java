package unnamed;

import android.view.View;

/**
 * Interface to handle insets listener
 */
public interface InsetsApplier {

    /**
     * Receives the container, the incoming insets and the saved initial padding, and returns nr0
     * insets.
     */
    nr0 onApplyWindowInsets(View container, nr0 insets,
            InsetsPadding initialPadding);
}

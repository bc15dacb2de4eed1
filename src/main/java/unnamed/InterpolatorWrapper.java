package unnamed;

import android.view.animation.Interpolator;

/**
 * Delegates interpolation to the interpolator held by an {@link InterpolatorHolder}.
 */
public final class InterpolatorWrapper implements Interpolator {

    public final InterpolatorHolder holder;

    public InterpolatorWrapper(InterpolatorHolder holder) {
        this.holder = holder;
    }

    @Override
    public final float getInterpolation(float input) {
        // Reads holder.interpolator on every call, so replacing it changes the curve of running
        // animations.
        return holder.interpolator.getInterpolation(input);
    }
}

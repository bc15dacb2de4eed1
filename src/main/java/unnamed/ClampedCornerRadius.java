/*
 * Gives a corner radius from a fixed size, clamped between zero and half the shorter side of the
 * bounds it is asked about, and compares instances by that size alone.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

/** A {@link CornerRadius} that clamps its size to between zero and half the shorter side of the given bounds. */
public final class ClampedCornerRadius implements CornerRadius {

    public final float size;

    public ClampedCornerRadius(float size) {
        this.size = size;
    }

    @Override
    public float getCornerSize(RectF bounds) {
        // For example, bounds of 100 by 40 give a limit of 20. A size of 30 then returns 20, a
        // size of -5 returns 0, and a size of 12 returns 12.
        float maxRadius = Math.min(bounds.width() / 2f, bounds.height() / 2f);

        if (size < 0.00) {
            return 0.0F;
        }

        if (size > maxRadius) {
            return maxRadius;
        }

        return size;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof ClampedCornerRadius)) {
            return false;
        }

        ClampedCornerRadius other = (ClampedCornerRadius) object;

        return this.size == other.size;
    }

    @Override
    public int hashCode() {
        Object[] objects = {size};

        return Arrays.hashCode(objects);
    }
}

/*
 * Animatable float property bound to one slot of a CornerShapeDrawable's cornerSizes array;
 * writing a new value also resizes the inner bounds of the view registered as the drawable's
 * corner listener, then redraws the drawable.
 */
package unnamed;

import android.graphics.RectF;

/**
 * 코너 크기 배열의 지정된 인덱스 값을 읽고 쓰는 float 속성
 */
public final class IndexedFloatProperty extends AnimatableProperty
{
    public final int index;

    public IndexedFloatProperty(final int index)
    {
        this.index = index;
    }

    @Override
    public final float get(CornerShapeDrawable object)
    {
        // With no array, reads return 0.
        return object.cornerSizes != null? object.cornerSizes[this.index] : 0;
    }

    @Override
    public final void set(CornerShapeDrawable object, float value)
    {
        // Writes are ignored when the array is missing or the value is unchanged, so nothing is
        // redrawn.
        if(object.cornerSizes != null && object.cornerSizes[this.index] != value)
        {
            object.cornerSizes[this.index] = value;

            final ViewCallbackHolder callback = object.cornerListener;
            if(callback != null)
            {
                final float size;
                if(object.cornerSizes != null)
                {
                    size = (object.cornerSizes[3] + object.cornerSizes[2] - object.cornerSizes[1] - object.cornerSizes[0]) / 2;
                }
                else
                {
                    final RectF bounds = object.getBoundsRect();
                    final CornerShapeModel model = object.drawableState.shapeSource.getShapeModel();
                    final float topLeft = model.topLeftCorner.getSize(bounds);
                    size = (object.drawableState.shapeSource.getShapeModel().bottomLeftCorner.getSize(bounds)
                            + topLeft
                            - object.drawableState.shapeSource.getShapeModel().bottomRightCorner.getSize(bounds)
                            - object.drawableState.shapeSource.getShapeModel().topRightCorner.getSize(bounds)) / 2;
                }

                // callback.target must be a CornerAwareView or this cast throws
                // ClassCastException.
                final CornerAwareView view = (CornerAwareView) callback.target;
                // Example: sizes 0, 0, 20, 20 give size (20 + 20 - 0 - 0) / 2 = 20 and maxInnerY
                // (int) 2.2 = 2; the view updates its inner bounds and redraws only when that
                // integer changes.
                final int maxInnerY = (int) (size * 0.11F);
                if(view.maxInnerY != maxInnerY)
                {
                    view.maxInnerY = maxInnerY;
                    view.updateInnerBounds();
                    view.invalidate();
                }
            }

            object.invalidateSelf();
        }
    }
}

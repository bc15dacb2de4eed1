package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base class with no-op drawing hooks. A subclass that overrides getItemOffsets without calling
 * super must set all four sides of outRect itself.
 */
public abstract class RecyclerItemDecoration {
    /**
     * Draws decorations into the Canvas supplied to the RecyclerView.
     * The default implementation draws nothing.
     *
     * @param c Canvas to draw into
     * @param parent RecyclerView this ItemDecoration is drawing into
     */
    public void onDraw(Canvas c, RecyclerView parent) {}

    /**
     * Draws decorations into the Canvas supplied to the RecyclerView.
     * The default implementation draws nothing.
     *
     * @param c Canvas to draw into
     * @param parent RecyclerView this ItemDecoration is drawing into
     */
    public void onDrawOver(Canvas c, RecyclerView parent) {}

    /**
     * Retrieves the offsets for the given item. Each field of <code>outRect</code> specifies
     * the number of pixels that the item view should be inset by.
     * The default implementation sets the bounds of outRect to 0.
     *
     * @param outRect Rect to receive the output.
     * @param view    The child view to decorate
     * @param parent  RecyclerView this ItemDecoration is decorating
     */
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        outRect.set(0, 0, 0, 0);
    }
}

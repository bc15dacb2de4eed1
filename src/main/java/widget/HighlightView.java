/*
 * Fills the whole view, then draws a rounded rect with a CLEAR xfermode to punch a transparent
 * hole. Each setter stores its value and invalidates, so onDraw always redraws from the latest
 * values.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * A mask in the filling colour with a clear rounded-rect hole over the target rect. The padding
 * shrinks the hole on each side; a negative padding grows it.
 */
public class HighlightView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();
    private Rect targetRect = new Rect();
    private int corner;
    private int padding;

    public HighlightView(Context context) {
        super(context);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The software layer gives the view its own bitmap. CLEAR then erases only this view's
        // fill, and the hole shows what lies beneath.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setFullingColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setTargetRect(Rect rect) {
        // The rect is copied, so later changes to the caller's Rect don't move the hole.
        targetRect = new Rect(rect);
        invalidate();
    }

    public void setHighTargetCorner(int corner) {
        this.corner = corner;
        invalidate();
    }

    public void setPadding(int padding) {
        this.padding = padding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        // Example: a target of 100,100 to 300,200 with padding 10 gives a hole of 110,110 to
        // 290,190; with padding -10 the hole is 90,90 to 310,210.
        hole.set(targetRect.left + padding, targetRect.top + padding, targetRect.right - padding, targetRect.bottom - padding);
        canvas.drawRoundRect(hole, corner, corner, clearPaint);
    }
}

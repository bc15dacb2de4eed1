/*
 * Image view that clips its drawing to a rounded rectangle with the same radius on every corner,
 * taking its default radius from a dimension resource.
 */
package com.garralia.android.fvclient.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.garralia.android.fvclient.AppResources;

public class RoundCornerImageView extends AppCompatImageView {

    private int radius;
    /**
     * Eight values: an x and a y radius for each of the four corners.
     */
    private float[] radii;
    private RectF rect;
    private Path path;

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources resources = getResources();
        radius = resources.getDimensionPixelSize(AppResources.dimen.px19);
        radii = new float[] {radius,radius,radius,radius,radius,radius,radius,radius};
        // Left and top stay 0, while onDraw sets right and bottom from the current size on every
        // draw.
        rect = new RectF(0f, 0f, 0f, 0f);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        rect.right = w;
        rect.bottom = h;

        // 宽高都大于圆角直径时才进行圆角裁剪
        if ((w > radius*2) && (h > radius*2)) {
            path.reset();
            path.addRoundRect(rect, radii, Path.Direction.CW);
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }

    /**
     * Rebuilds the corner array and redraws; the radius is in pixels.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        radii = new float[] {radius,radius,radius,radius,radius,radius,radius,radius};

        invalidate();
    }
}

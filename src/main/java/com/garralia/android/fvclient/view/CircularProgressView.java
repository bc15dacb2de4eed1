/*
 * Draws a stroked arc that starts at the top and sweeps clockwise in proportion to a progress
 * value out of 100. Each measure pass computes the drawing rectangle as a centred square. An
 * optional looping ValueAnimator drives setProgress, which redraws on each change. The animation
 * is cancelled when the view leaves the window and started again when it returns.
 */
package com.garralia.android.fvclient.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.garralia.android.fvclient.R;

public class CircularProgressView extends View {
    private Paint paint;
    private RectF progressBounds;
    private int progress;
    /**
     * Created by the first startProgressAnimation call and reused afterwards.
     */
    public ValueAnimator animator;
    /**
     * Records across a detach whether the animation was running.
     */
    private boolean resumeOnAttach;

    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /**
     * The animator is built once, from the progress at that moment up to 100, repeating forever
     * with linear timing. Later calls restart it with the start value and duration fixed at
     * creation.
     */
    public void startProgressAnimation(long duration) {
        if (animator == null) {
            animator = ValueAnimator.ofInt(progress, 100);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setProgress((Integer) animation.getAnimatedValue());
                }
            });
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(duration);
        }
        animator.start();
    }

    /**
     * Resets the arc to empty and clears resumeOnAttach, so a later attach does not restart the
     * animation.
     */
    public void stopProgressAnimation() {
        if (isAnimating()) {
            animator.end();
            animator.cancel();
        }
        resumeOnAttach = false;
        setProgress(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // start() runs the loop again from its start value, not from where it was cancelled.
        if (resumeOnAttach && animator != null) {
            resumeOnAttach = false;
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        resumeOnAttach = isAnimating();
        if (resumeOnAttach) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Progress is not clamped, and unchanged values skip invalidate.
     */
    public void setProgress(int progress) {
        if (this.progress == progress) {
            return;
        }
        this.progress = progress;

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int availableWidth = getMeasuredWidth() - getPaddingStart() - getPaddingEnd();
        int availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        // Example: measured 200 by 150 with no padding and stroke width 10 gives smallest 150,
        // width 140 and the square from 30,5 to 170,145. The stroke straddles the path, so
        // insetting by one full width keeps half a stroke, 5 pixels, inside each side.
        int smallest = availableWidth > availableHeight ? availableHeight : availableWidth;

        float offset = paint.getStrokeWidth();

        int width = (int) (smallest - offset);
        int left = getPaddingStart() + (availableWidth - width) / 2;
        int top = getPaddingTop() + (availableHeight - width) / 2;
        int right = left + width;
        int bottom = top + width;

        progressBounds = new RectF(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer arithmetic truncates, so progress 33 gives 11880 / 100 = 118 degrees. A start
        // angle of 270 begins the arc at the top, and a positive sweep runs clockwise.
        float angle = 360 * progress / 100;
        canvas.drawArc(progressBounds, 270, angle, false, paint);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        // When an attribute is absent the defaults are a 10-pixel stroke, blue and progress 0; the
        // TypedArray is recycled once read.
        paint.setStrokeWidth(a.getDimension(R.styleable.CircularProgressView_progWidth, 10));
        paint.setColor(a.getColor(R.styleable.CircularProgressView_progColor, Color.BLUE));
        progress = a.getInteger(R.styleable.CircularProgressView_progress, 0);
        a.recycle();
    }
}

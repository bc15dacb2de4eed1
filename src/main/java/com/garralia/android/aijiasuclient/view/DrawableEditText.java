/*
 * Extends AppCompatEditText, taking its left and right icons from the compound drawables set in
 * XML and sizing both to the px40 dimension. Focus changes and text changes both call
 * updateCompoundDrawables, which hides the right icon by passing null in its place. onTouchEvent
 * measures how far a gesture moved. A nearly still tap released over the right icon goes to the
 * listener instead of to normal EditText handling.
 */
package com.garralia.android.aijiasuclient.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garralia.android.aijiasuclient.R;

/**
 * 左右两侧可设置图标。右侧图标在获得焦点且有文字输入时显示，也可设置为一直显示；
 * 点击右侧图标时回调监听。
 */
public class DrawableEditText extends AppCompatEditText implements
        TextWatcher, View.OnFocusChangeListener {

    public interface OnRightIconClickListener {

        void onRightIconClick(DrawableEditText editText);

    }

    private Drawable leftIcon;
    private Drawable rightIcon;
    /**
     * Pixel size from R.dimen.px40, applied as square bounds to every icon.
     */
    private int iconSize;

    /**
     * Mirrors the last focus change and feeds the visibility rule.
     */
    private boolean focused;

    private boolean rightIconAlwaysVisible;

    private OnRightIconClickListener rightIconListener;

    /**
     * Pointer position at the last event and summed absolute movement since ACTION_DOWN.
     */
    private int lastX;
    private int lastY;
    private int totalDx;
    private int totalDy;

    public void setOnClickRightIconListener(OnRightIconClickListener listener) {
        rightIconListener = listener;
    }

    public DrawableEditText(Context context) {
        this(context, null);
    }

    public DrawableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public DrawableEditText(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        final Resources resources = getResources();
        // Index 0 is left and index 2 is right. Both are captured here because
        // updateCompoundDrawables may set the right one to null.
        leftIcon = getCompoundDrawables()[0];
        rightIcon = getCompoundDrawables()[2];
        iconSize = resources.getDimensionPixelSize(R.dimen.px40);
        setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.px16));
        setMaxLines(1);
        if (leftIcon != null) {
            leftIcon.setBounds(0, 0, iconSize, iconSize);
        }
        if (rightIcon != null) {
            rightIcon.setBounds(0, 0, iconSize, iconSize);
        }
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        // set icon visible
        updateCompoundDrawables();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without both an icon and a listener, touches get plain EditText handling.
        if (rightIcon != null && rightIconListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    totalDx = 0;
                    totalDy = 0;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Absolute steps are summed, so a jitter of 2 px right then 2 px left gives
                    // totalDx 4 and no longer counts as a tap.
                    totalDx += Math.abs(x - lastX);
                    totalDy += Math.abs(y - lastY);
                    lastX = x;
                    lastY = y;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    int upX = (int) event.getX();
                    int upY = (int) event.getY();
                    boolean clicked = totalDx <= 3 && totalDy <= 3;
                    totalDx = 0;
                    totalDy = 0;
                    // The current right drawable is null while the icon is hidden, so taps on its
                    // place are ignored.
                    if (clicked && getCompoundDrawables()[2] != null) {
                        // 获取右侧图标的高度,判断是否点击的是右侧图标
                        int iconHeight = rightIcon.getBounds().height();
                        // 图标上下留白的高度
                        int offset = (getHeight() - iconHeight) / 2;
                        // 是否点击在图标的范围里
                        boolean inImageX = upX > (getWidth()
                                - getTotalPaddingRight() - getPaddingRight() / 2)
                                && upX < (getWidth() - getPaddingRight() / 2);
                        // 是否点击在图标的范围里
                        boolean inImageY = upY > (offset / 2)
                                && upY < (getHeight() - (offset / 2));
                        // 点击在图标的范围里
                        if (inImageX && inImageY) {
                            // For example, width 400, total right padding 80, right padding 20 and
                            // height 100 with a 40 px icon give offset 30, so a tap counts when
                            // 310 < x < 390 and 15 < y < 85. Returning true keeps the release from
                            // the EditText's own handling.
                            rightIconListener.onRightIconClick(this);
                            return true;
                        }
                    }
                    break;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        updateCompoundDrawables();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateCompoundDrawables();
    }

    /**
     * 将右侧图标按需设置为null,达到控制其显示的目的
     */
    protected void updateCompoundDrawables() {
        // Either the icon is set to always show, or the field is focused and not empty.
        final boolean rightVisible = rightIconAlwaysVisible || (focused && getText().length() > 0);
        final Drawable right = rightVisible ? rightIcon : null;
        // The top and bottom drawables are passed through unchanged.
        setCompoundDrawables(leftIcon, getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 设置左侧图标
     *
     * @param icon the icon
     */
    public void setLeftIcon(Drawable icon) {
        leftIcon = icon;
        // The icon must be non-null because its bounds are set at once; the same holds for
        // setRightIcon.
        leftIcon.setBounds(0, 0, iconSize, iconSize);
        updateCompoundDrawables();
    }

    /**
     * 设置右侧图标
     *
     * @param icon the icon
     */
    public void setRightIcon(Drawable icon) {
        rightIcon = icon;
        rightIcon.setBounds(0, 0, iconSize, iconSize);
        updateCompoundDrawables();
    }

    /**
     * 右侧图标是否一直显示
     *
     * @param alwaysVisible 是否一直显示
     */
    public void setRightIconAlwaysVisible(boolean alwaysVisible) {
        rightIconAlwaysVisible = alwaysVisible;
        updateCompoundDrawables();
    }
}

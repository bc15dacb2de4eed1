/*
 * Single-line edit text with fixed-size start and end icons taken from its XML compound drawables.
 * The end icon shows only while the field has focus and holds text, unless it is forced to stay
 * visible. Focus changes and text edits both lead into updateDrawables, which rebuilds the
 * compound drawables from leftDrawable, rightDrawable and the current focus and text state. Touch
 * handling follows each gesture from down to up and calls the registered RightIconClickListener
 * when an up event without dragging lands on the visible end icon.
 */
package com.garralia.android.fvclient.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.garralia.android.fvclient.AppResources;

public class DrawableEditText extends AppCompatEditText implements
        View.OnFocusChangeListener, TextWatcher {

    /**
     * Last touch position, updated on each move so that travel is measured step by step.
     */
    private int touchDownX, touchDownY;
    /**
     * Absolute travel summed per axis since the down event; reset on down and on up.
     */
    private int totalMoveX, totalMoveY;
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    /**
     * Square icon size in pixels, applied as the bounds of both icons.
     */
    private int iconSize;
    /**
     * Focus state recorded by onFocusChange and read by updateDrawables.
     */
    private boolean focused;
    private boolean rightIconAlwaysVisible;
    private RightIconClickListener rightIconClickListener;

    public DrawableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public DrawableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        Resources resources = getResources();
        // Relative order is start, top, end, bottom, so indexes 0 and 2 hold the start and end
        // icons declared in XML.
        Drawable[] drawables = getCompoundDrawablesRelative();
        leftDrawable = drawables[0];
        rightDrawable = drawables[2];
        iconSize = resources.getDimensionPixelSize(AppResources.dimen.px33);

        // 设置 drawable padding
        setCompoundDrawablePadding(resources.getDimensionPixelSize(AppResources.dimen.px16));
        // 设置只能单行
        setMaxLines(1);

        if (leftDrawable != null) {
            // setCompoundDrawablesRelative draws with the bounds already set on each drawable, so
            // both icons are sized here to an iconSize square.
            leftDrawable.setBounds(0, 0, iconSize, iconSize);
        }

        // Focus and text listeners are attached here whether or not an end icon was declared in XML.
        if (rightDrawable != null) {
            rightDrawable.setBounds(0, 0, iconSize, iconSize);
        }

        // get the focus change
        this.setOnFocusChangeListener(this);
        // get the editText change
        this.addTextChangedListener(this);

        // Applies the initial state: the end icon starts hidden because the field is not yet
        // focused.
        updateDrawables();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateDrawables();
    }

    /**
     * Rebuilds the compound drawables on each call, reading top and bottom back from the current
     * ones so that only start and end change. For example, a focused field with text "a" shows the
     * end icon, and clearing the text hides it again on the next afterTextChanged.
     */
    protected void updateDrawables() {
        CharSequence text = this.getText();
        Drawable right = rightDrawable;

        // 仅在输入框获得焦点和内容不为空时显示右侧图标
        if (!rightIconAlwaysVisible && (!focused || text == null || text.length() <= 0)) {
            right = null;
        }

        setCompoundDrawablesRelative(leftDrawable,
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        updateDrawables();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 点击右侧图标响应事件
        if ((rightDrawable != null) && (rightIconClickListener != null)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();
                    totalMoveX = 0;
                    totalMoveY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int eventX = (int) event.getX();
                    int eventY = (int) event.getY();
                    totalMoveX += Math.abs(eventX - touchDownX);
                    totalMoveY += Math.abs(eventY - touchDownY);
                    touchDownX = eventX;
                    touchDownY = eventY;
                    break;
                case MotionEvent.ACTION_UP:
                    eventX = (int) event.getX();
                    eventY = (int) event.getY();
                    // A gesture counts as a drag once more than 3 pixels of travel have built up
                    // on either axis, and a drag never triggers the icon.
                    boolean isMove = totalMoveX > 3 || totalMoveY > 3;
                    totalMoveX = 0;
                    totalMoveY = 0;

                    if (!isMove) {
                        int paddingEnd = getPaddingEnd();
                        // Half of the vertical space left around the icon.
                        int paddingVertical = (getHeight() - rightDrawable.getBounds().height()) / 2;
                        // The horizontal hit zone starts half a padding before the end drawable
                        // area and stops half a padding short of the edge. For example, width 600,
                        // total end padding 80 and end padding 20 give 510 < x < 590.
                        boolean touchableX = eventX > ((getWidth() - getTotalPaddingEnd()) - (paddingEnd / 2))
                                && eventX < (getWidth() - (paddingEnd / 2));
                        // The vertical zone trims half of the space above and below the icon:
                        // height 100 and icon height 33 give paddingVertical 33, so 16 < y < 84.
                        boolean touchableY = eventY > (paddingVertical / 2) &&
                                eventY < (getHeight() - (paddingVertical / 2));


                        // Fires only while updateDrawables is actually showing the end icon.
                        if (touchableX && touchableY && getCompoundDrawablesRelative()[2] != null) {
                            rightIconClickListener.onRightIconClick(this);
                        }
                    }
                    break;
            }
        }
        // Always delegates, so cursor placement and focus still happen for taps on the icon.
        return super.onTouchEvent(event);
    }

    /**
     * Expects a non-null drawable, since its bounds are set before the redraw.
     */
    public void setLeftIcon(Drawable drawable) {
        leftDrawable = drawable;
        leftDrawable.setBounds(0, 0, iconSize, iconSize);

        updateDrawables();
    }

    public void setOnClickRightIconListener(RightIconClickListener rightIconClickListener) {
        this.rightIconClickListener = rightIconClickListener;
    }

    /**
     * 重写 OnFocusChangeListener 事件，为了让外面可以设置监听事件
     */
    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener l) {
        // Wraps every listener so the icon update runs first and the caller's listener second; a
        // null listener still keeps the icon handling.
        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 先更新右侧图标显示逻辑
                DrawableEditText.this.onFocusChange(v, hasFocus);
                if (l != null) {
                    l.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    public void setRightIcon(Drawable drawable) {
        this.rightDrawable = drawable;
        rightDrawable.setBounds(0, 0, iconSize, iconSize);
        updateDrawables();
    }

    /**
     * When true, the end icon shows regardless of focus or text.
     */
    public void setRightIconAlwaysVisible(boolean rightIconAlwaysVisible) {
        this.rightIconAlwaysVisible = rightIconAlwaysVisible;
        updateDrawables();
    }

    /**
     * 右侧图标点击事件回调
     */
    public interface RightIconClickListener {
        void onRightIconClick(DrawableEditText view);
    }
}

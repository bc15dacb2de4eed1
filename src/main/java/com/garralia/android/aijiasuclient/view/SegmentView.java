/*
 * Draws a two-part switch from two equal-width TextViews and tracks which side is chosen through
 * their selected state. Attributes set the texts, size, colours and backgrounds, with defaults for
 * size, colour and backgrounds, and the left side starts selected. Tapping the unselected side
 * flips both states and tells the listener index 0 for left or 1 for right. setSelect changes the
 * state in code without notifying anyone.
 */
package com.garralia.android.aijiasuclient.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import app.util.StringUtils;

public class SegmentView extends LinearLayout {

    private TextView leftView;
    private TextView rightView;

    /**
     * These values are read from attributes in readAttributes and applied once in initViews.
     */
    private CharSequence leftText;
    private CharSequence rightText;
    private int textSize;
    private ColorStateList textColor;
    private int leftBackground;
    private int rightBackground;

    private OnSegmentViewClickListener listener;

    public SegmentView(Context context) {
        this(context, null);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes must be read before initViews, which applies them.
        readAttributes(context, attrs);
        initViews(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentView);
        // Text size is in px with R.dimen.px32 as the default; the colour list is null when unset
        // and is replaced in initViews.
        textSize = a.getDimensionPixelSize(R.styleable.SegmentView_seg_text_size, getResources().getDimensionPixelSize(R.dimen.px32));
        textColor = a.getColorStateList(R.styleable.SegmentView_seg_text_color_list);
        leftText = a.getString(R.styleable.SegmentView_seg_left_text);
        rightText = a.getString(R.styleable.SegmentView_seg_right_text);
        leftBackground = a.getResourceId(R.styleable.SegmentView_seg_left_bg, R.drawable.selector_bg_login_segment_left);
        rightBackground = a.getResourceId(R.styleable.SegmentView_seg_right_bg, R.drawable.selector_bg_login_segment_right);
        a.recycle();
    }

    private void initViews(Context context) {
        leftView = new TextView(context);
        rightView = new TextView(context);

        // Width 0 with weight 1 on each side splits the width equally between the two.
        leftView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        rightView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        if (StringUtils.isNotEmpty(rightText)) {
            rightView.setText(rightText);
        }

        if (StringUtils.isNotEmpty(leftText)) {
            leftView.setText(leftText);
        }

        ColorStateList color = textColor;
        if (color == null) {
            // From API 23 on, the two-argument overload is used, here with a null theme; older
            // versions only have the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColorStateList(R.color.selector_color_text_login_segment, null);
            } else {
                color = getResources().getColorStateList(R.color.selector_color_text_login_segment);
            }
        }

        leftView.setTextColor(color);
        rightView.setTextColor(color);

        leftView.setGravity(Gravity.CENTER);
        rightView.setGravity(Gravity.CENTER);

        Resources resources = getResources();
        int px5 = resources.getDimensionPixelSize(R.dimen.px5);
        int px6 = resources.getDimensionPixelSize(R.dimen.px6);
        leftView.setPadding(px5, px6, px5, px6);
        rightView.setPadding(px5, px6, px5, px6);

        setSegmentTextSize(textSize);

        leftView.setBackgroundResource(leftBackground);
        rightView.setBackgroundResource(rightBackground);

        // The left side starts selected, and the colour list resolves against this selected state.
        leftView.setSelected(true);

        removeAllViews();
        addView(leftView);
        addView(rightView);
        invalidate();

        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the side that is already selected does nothing and sends no callback.
                if (leftView.isSelected()) return;
                leftView.setSelected(true);
                rightView.setSelected(false);

                if (listener != null) {
                    listener.onSegmentClick(leftView, 0);
                }
            }
        });

        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightView.isSelected()) return;
                rightView.setSelected(true);
                leftView.setSelected(false);

                if (listener != null) {
                    listener.onSegmentClick(rightView, 1);
                }
            }
        });
    }

    private void setSegmentTextSize(int size) {
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setSelect(int idx) {
        // Index 0 selects the left side and any other value selects the right; the listener is not
        // called.
        if (idx == 0) {
            leftView.setSelected(true);
            rightView.setSelected(false);
        } else {
            leftView.setSelected(false);
            rightView.setSelected(true);
        }
    }

    public void setOnSegmentViewClickListener(OnSegmentViewClickListener listener) {
        this.listener = listener;
    }

    public interface OnSegmentViewClickListener {

        void onSegmentClick(View v, int idx);
    }
}

/*
 * Text view that always reports itself as focused, so behaviour tied to focus, such as marquee
 * scrolling, runs without real focus.
 */
package com.garralia.android.fvclient.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 始终处于焦点状态的文本框
 */
public class FocusTextView extends AppCompatTextView {

    public FocusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        // always true
        return true;
    }
}

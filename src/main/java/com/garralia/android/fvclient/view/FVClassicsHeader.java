package com.garralia.android.fvclient.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garralia.android.fvclient.R;

import q0.b_2;

public class FVClassicsHeader extends b_2 {
    public FVClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoMoreTexts() {
        m(500);
        // The text is read from resources on each call, so it follows the current locale.
        String textNoMore = getContext().getString(R.string.text_refresh_header_no_more);
        o(null);
        l(null);
        z = textNoMore;
        A = textNoMore;
        B = textNoMore;
        C = textNoMore;
        D = textNoMore;
    }
}

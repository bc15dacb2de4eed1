/*
 * A SmartRefreshLayout classic header that can be switched into a "no more" state, where every
 * phase shows the same text.
 */
package com.garralia.android.fvclient.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garralia.android.fvclient.R;
import com.scwang.smart.refresh.header.ClassicsHeader;

public class FVClassicsHeader extends ClassicsHeader {
    public FVClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoMoreTexts() {
        // Removes the arrow and progress icons and uses one string for pulling, releasing,
        // refreshing, loading and finishing, with the finish step lasting 500 ms.
        setFinishDuration(500);
        String textNoMore = getContext().getString(R.string.text_refresh_header_no_more);
        setArrowDrawable(null);
        setProgressDrawable(null);
        mTextPulling = textNoMore;
        mTextRefreshing = textNoMore;
        mTextLoading = textNoMore;
        mTextRelease = textNoMore;
        mTextFinish = textNoMore;
    }
}

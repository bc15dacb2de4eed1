/*
 * Shows a vertical rail of letters and reports which letter the finger is on. setLetters fills the
 * rail with one equal-height text row per letter. The rail intercepts every touch event, and
 * onTouchEvent maps the finger's Y position to a row. It reports that row's letter through the
 * listener, skipping repeats of the same letter during one gesture.
 */
package com.garralia.android.fvclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garralia.android.fvclient.R;

import java.util.List;

/**
 * Vertical index of letters beside a grouped list. Tapping a letter, or sliding over the rail,
 * reports the letter under the finger to the listener.
 */
public class FVLetterRail extends LinearLayout {
    private OnLetterSelectedListener listener;
    /**
     * The letter last reported in the current gesture. It is cleared when the gesture ends, so the
     * next press reports again.
     */
    private String touchedLetter;

    public FVLetterRail(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FVLetterRail(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the letters shown, one row each, in the given order.
     */
    public void setLetters(List<String> letters) {
        // Old rows are dropped first, so each call replaces the letters instead of adding to them.
        removeAllViews();
        for (final String letter : letters) {
            TextView item = new TextView(getContext());
            item.setText(letter);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextGray));
            item.setTextSize(11);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyLetter(letter);
                }
            });
            // Height 0 with weight 1 gives every row the same share of the rail, which is what the
            // Y-to-row arithmetic in onTouchEvent relies on.
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void setOnLetterSelectedListener(OnLetterSelectedListener listener) {
        this.listener = listener;
    }

    private void notifyLetter(String letter) {
        // With no listener set, selections are simply dropped.
        if (listener != null) {
            listener.onLetterSelected(letter);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every gesture to this view's onTouchEvent instead of to the letter
        // rows.
        return true;
    }

    /**
     * While the finger moves, a letter is reported again only when another one comes under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int count = getChildCount();
            // An empty or not yet measured rail reports nothing, and this guard also avoids
            // dividing by zero.
            if (count > 0 && getHeight() > 0) {
                // Example: 26 rows in a rail 260 px high, with the finger at y = 105, give 105 *
                // 26 / 260 = 10.5, truncated to row 10.
                int index = (int) (event.getY() * count / getHeight());
                // A finger above or below the rail gives a row outside the range, so it is clamped
                // to the first or last row.
                index = Math.max(0, Math.min(count - 1, index));
                String letter = ((TextView) getChildAt(index)).getText().toString();
                if (!letter.equals(touchedLetter)) {
                    touchedLetter = letter;
                    notifyLetter(letter);
                }
            }
            // Consuming DOWN and MOVE keeps the rest of the gesture coming to this view.
            return true;
        }
        // Any other action ends the run of repeats, so the same letter may be reported again
        // afterwards.
        touchedLetter = null;
        // Only UP and CANCEL count as handled; other actions return false.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    public interface OnLetterSelectedListener {
        void onLetterSelected(String letter);
    }
}

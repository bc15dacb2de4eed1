/*
 * Edit text that switches between a normal look and an error look, each made of a background
 * resource and a tinted text cursor. setErrorMode changes both and records the mode. The cursor
 * tint is applied by reflection on TextView internals, and the text is then set again so the new
 * cursor takes effect. The addTextChangedListener override remembers the latest watcher so that
 * this reset can run without notifying it.
 */
package com.garralia.android.fvclient.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.garralia.android.fvclient.AppResources;

import java.lang.reflect.Field;

public class ErrorEditText extends AppCompatEditText {

    /**
     * Holds only the most recently added watcher; earlier ones stay attached and are not detached
     * during the reset.
     */
    private TextWatcher textWatcher;
    private boolean errorMode;

    public ErrorEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ErrorEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        errorMode = false;
        // Applies the normal look at creation: a blue cursor and the normal background selector.
        setErrorMode(false);
    }

    /**
     * Reads the cursor drawable resource id from TextView, loads that drawable twice, tints both
     * copies with the colour using SRC_IN, and stores them as the editor's cursor drawables. Any
     * exception from the reflective lookups is swallowed, which leaves the cursor as it was while
     * setErrorMode still changes the background.
     */
    private void setCursorDrawableRes(@ColorRes int colorResId) {
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            int mDrawableResId = mCursorDrawableRes.getInt(this);

            Field mEditor = TextView.class.getDeclaredField("mEditor");
            mEditor.setAccessible(true);
            Object obj = mEditor.get(this);

            Field mCursorDrawable = obj.getClass().getDeclaredField("mCursorDrawable");
            mCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            Context context = getContext();
            Resources res = context.getResources();
            Resources.Theme theme = context.getTheme();
            drawables[0] = res.getDrawable(mDrawableResId, theme);
            drawables[1] = res.getDrawable(mDrawableResId, theme);
            drawables[0].setColorFilter(
                    ContextCompat.getColor(context, colorResId),
                    PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(
                    ContextCompat.getColor(context, colorResId),
                    PorterDuff.Mode.SRC_IN);

            mCursorDrawable.set(obj, drawables);


            // must set Text again, or color not change
            CharSequence text = getText();

            // The remembered watcher is removed around setText so that it does not see the reset
            // as an edit.
            if (null != textWatcher) {
                this.removeTextChangedListener(textWatcher);
                this.setText(text);
                this.addTextChangedListener(textWatcher);
            } else {
                this.setText(text);
            }

            // setText moves the cursor to the start, so it is put back at the end of the text.
            this.setSelection(text.length());
        } catch (Exception ignore) {

        }
    }

    public boolean isErrorMode() {
        return errorMode;
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        textWatcher = watcher;
        super.addTextChangedListener(watcher);
    }

    public void setErrorMode(boolean error) {
        if (error) {
            this.setCursorDrawableRes(AppResources.color.colorRed);
            this.setBackgroundResource(AppResources.drawable.shape_erroredittext_bg_error);
        } else {
            this.setCursorDrawableRes(AppResources.color.colorBlue);
            this.setBackgroundResource(AppResources.drawable.selector_erroredittext_bg_normal);
        }

        errorMode = error;
    }
}

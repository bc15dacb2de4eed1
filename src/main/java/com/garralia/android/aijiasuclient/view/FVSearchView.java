/*
 * Wraps an EditText and a search button and reports the query text to one listener. The hint comes
 * from the android:hint attribute. Every edit is passed on through afterTextChanged as the whole
 * current text, and the button only hides the keyboard.
 */
package com.garralia.android.aijiasuclient.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.widget.AppCompatImageButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import unnamed.KeyboardUtils;
import com.garralia.android.aijiasuclient.R;
import app.util.StringUtils;

public class FVSearchView extends LinearLayout implements TextWatcher {

    private OnQueryTextListener listener;

    private EditText editText;
    private AppCompatImageButton searchButton;

    private CharSequence hint;

    public FVSearchView(Context context) {
        this(context, null);
    }

    public FVSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FVSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initView(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FVSearchView);
        // The hint is null when unset.
        hint = a.getString(R.styleable.FVSearchView_android_hint);
        a.recycle();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_fv_search_view, this, true);
        editText = findViewById(R.id.editTextSearch);
        searchButton = findViewById(R.id.buttonSearch);

        // An empty or missing hint keeps whatever hint the layout gives the field.
        if (StringUtils.isNotEmpty(hint)) {
            editText.setHint(hint);
        }
        editText.addTextChangedListener(this);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the context to Activity, so the view must be created with an Activity
                // context.
                KeyboardUtils.hideKeyboard((Activity) getContext());
            }
        });
    }

    public void clearText() {
        // This triggers afterTextChanged, so the listener receives an empty string.
        editText.setText("");
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Sends the full text, not just the change; with no listener set, edits are not reported.
        if (listener != null) {
            listener.onQueryTextChanged(editText.getText().toString());
        }
    }

    public void requestSearchFocus() {
        editText.requestFocus();
        // Focus is requested first so the keyboard opens for this field.
        KeyboardUtils.showKeyboard(editText);
    }

    public interface OnQueryTextListener {

        void onQueryTextChanged(String text);
    }
}

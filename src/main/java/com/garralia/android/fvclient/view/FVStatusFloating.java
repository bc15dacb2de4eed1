package com.garralia.android.fvclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.android.fvclient.R;

import app.util.StringUtils;

/**
 * Floating bar over the server lists with the connection state, the selected server and an action
 * button. Its layout holds textStatusFloating and buttonStatusAction.
 */
public class FVStatusFloating extends LinearLayout {

    public FVStatusFloating(Context context) {
        super(context);
    }

    public FVStatusFloating(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnActionClick(View.OnClickListener listener) {
        findViewById(R.id.buttonStatusAction).setOnClickListener(listener);
    }

    /**
     * For example "Connected · Tokyo #1"; an empty server title shows the state alone.
     */
    public void setStatus(String state, String serverTitle) {
        TextView text = findViewById(R.id.textStatusFloating);
        text.setText(StringUtils.isEmpty(serverTitle) ? state : state + " · " + serverTitle);
    }
}

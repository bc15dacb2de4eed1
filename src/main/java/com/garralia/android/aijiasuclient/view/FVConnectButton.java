/*
 * Draws a VPN connect toggle in three states and keeps the last one shown in status.
 * setConnectStatus turns a VpnStatus code into showDisconnected, showConnected or showConnecting;
 * the first two stop any running animation before setting the icon and label colours.
 * showConnecting hides the icon and starts two animators loaded from the same resource, the second
 * one a second later, using a Timer whose task hands the start back to the UI thread. The timer
 * field also serves as the marker that the connecting animation is running, and cancelAnimations
 * clears it.
 */
package com.garralia.android.aijiasuclient.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.FVApp;
import com.garralia.android.aijiasuclient.R;
import com.garralia.android.aijiasuclient.vpn.VpnStatus;

import java.util.Timer;
import java.util.TimerTask;

public class FVConnectButton extends FrameLayout {

    public enum ConnectStatus {
        Connected,
        Connecting,
        Disconnected,
    }

    private FrameLayout layoutConnectButton;
    private FrameLayout layoutConnecting;
    private ImageView imageBackground1;
    private ImageView imageBackground2;
    private ImageView imageButtonOnOff;
    private TextView textButtonOn;
    private TextView textButtonOff;

    /**
     * These are two separate animator instances from one resource, so each background image runs
     * its own copy, offset in time.
     */
    private Animator backgroundAnimator1;
    private Animator backgroundAnimator2;
    /**
     * Non-null from the first showConnecting call until cancelAnimations runs; while it is set,
     * showConnecting does nothing.
     */
    private Timer timer;
    private ConnectStatus status = ConnectStatus.Disconnected;

    public FVConnectButton(Context context) {
        this(context, null);
    }

    public FVConnectButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FVConnectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_fv_connect_button, this, true);
        layoutConnectButton = findViewById(R.id.layoutConnectButton);
        layoutConnecting = findViewById(R.id.layoutConnecting);
        imageBackground1 = findViewById(R.id.imageBackground1);
        imageBackground2 = findViewById(R.id.imageBackground2);
        imageButtonOnOff = findViewById(R.id.imageButtonOnOff);
        textButtonOn = findViewById(R.id.textButtonOn);
        textButtonOff = findViewById(R.id.textButtonOff);

        backgroundAnimator1 = AnimatorInflater.loadAnimator(getContext(), R.animator.animator_fv_connect_button_background_scale);
        backgroundAnimator2 = AnimatorInflater.loadAnimator(getContext(), R.animator.animator_fv_connect_button_background_scale);
    }

    public void setOnConnectButtonClickListener(OnClickListener listener) {
        // A null listener is ignored, so this can't clear one; clicks go to the inner layout, not
        // to this FrameLayout.
        if (listener == null) return;
        layoutConnectButton.setOnClickListener(listener);
    }

    public void showConnected() {
        cancelAnimations();
        imageButtonOnOff.setImageResource(R.drawable.button_on_off_connected);
        textButtonOn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlue));
        textButtonOff.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGray));
        imageButtonOnOff.setVisibility(VISIBLE);
        layoutConnecting.setVisibility(INVISIBLE);
        status = ConnectStatus.Connected;
    }

    public void showDisconnected() {
        cancelAnimations();
        imageButtonOnOff.setImageResource(R.drawable.button_on_off_disconnected);
        textButtonOn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGray));
        textButtonOff.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
        imageButtonOnOff.setVisibility(VISIBLE);
        layoutConnecting.setVisibility(INVISIBLE);
        status = ConnectStatus.Disconnected;
    }

    public void showConnecting() {
        // A second call while the timer exists returns here, so repeated in-progress codes do not
        // restart the animations.
        if (timer != null) return;

        imageButtonOnOff.setVisibility(INVISIBLE);
        layoutConnecting.setVisibility(VISIBLE);
        backgroundAnimator1.setTarget(imageBackground1);
        backgroundAnimator1.start();
        timer = new Timer();
        // Timer runs its task on its own background thread, so after the 1000 ms delay the second
        // animator is started through FVApp.runOnUiThread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                FVApp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backgroundAnimator2.setTarget(imageBackground2);
                        backgroundAnimator2.start();
                    }
                });
            }
        }, 1000);
        status = ConnectStatus.Connecting;
    }

    public void cancelAnimations() {
        if (timer != null) {
            // Cancelling drops a second start that is still pending, and nulling the field lets a
            // later showConnecting start over.
            timer.cancel();
            timer = null;
        }
        if (backgroundAnimator1 != null && backgroundAnimator1.isRunning()) {
            // end() jumps the animator to its final values before cancel() is called.
            backgroundAnimator1.end();
            backgroundAnimator1.cancel();
        }
        if (backgroundAnimator1 != null && backgroundAnimator2.isRunning()) {
            backgroundAnimator2.end();
            backgroundAnimator2.cancel();
        }
    }

    public void setConnectStatus(VpnStatus status) {
        // Code 0 shows disconnected and 200 shows connected; any other code, for example 100,
        // shows connecting.
        switch (status.code) {
        case 0:
            showDisconnected();
            break;
        case 200:
            showConnected();
            break;
        default:
            showConnecting();
            break;
        }
    }

    /**
     * Reports the state set by the last show call, not the VPN itself.
     */
    public ConnectStatus getConnectStatus() {
        return status;
    }
}

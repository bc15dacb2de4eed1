/*
 * Connect button that shows one of three visual states, built from two stacked images and a
 * circular progress view inflated into this frame. setConnectStatus maps a connection state code
 * onto showDisconnected, showConnected or showConnecting. Each of those sets the visibility of the
 * three views and records the matching ConnectStatus that getConnectStatus returns.
 */
package com.garralia.android.fvclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.vpn.FVConnectionState;

public class FVConnectButton extends FrameLayout {

    public enum ConnectStatus {
        Connected,
        Connecting,
        Disconnected,
    }

    public CircularProgressView progressView;
    private ImageView connectedImage;
    private ImageView disconnectedImage;

    private ConnectStatus connectStatus = ConnectStatus.Disconnected;

    public FVConnectButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FVConnectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(AppResources.layout.view_fv_connect_button, this, true);

        disconnectedImage = findViewById(AppResources.id.imageButtonDisconnected);
        connectedImage = findViewById(AppResources.id.imageButtonConnected);
        progressView = findViewById(AppResources.id.circularProgressView);
    }

    public void showConnected() {
        // Stops the animation first, so a later showConnecting sees it idle and can start a new
        // one.
        stopProgress();
        disconnectedImage.setVisibility(INVISIBLE);
        connectedImage.setVisibility(VISIBLE);
        progressView.setVisibility(INVISIBLE);
        connectStatus = ConnectStatus.Connected;
    }

    public void showConnecting() {
        // Returns early while the animation runs, so repeated connecting updates neither restart
        // it nor reset visibility.
        if (progressView.isAnimating()) {
            return;
        }
        // The disconnected image stays visible under the progress ring while connecting.
        disconnectedImage.setVisibility(VISIBLE);
        connectedImage.setVisibility(INVISIBLE);
        progressView.setVisibility(VISIBLE);
        progressView.startProgressAnimation(2000L);
        connectStatus = ConnectStatus.Connecting;
    }

    public void showDisconnected() {
        stopProgress();
        disconnectedImage.setVisibility(VISIBLE);
        connectedImage.setVisibility(INVISIBLE);
        progressView.setVisibility(INVISIBLE);
        connectStatus = ConnectStatus.Disconnected;
    }

    public void stopProgress() {
        progressView.stopProgressAnimation();
    }

    public ConnectStatus getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(FVConnectionState connectionState) {
        // Code 0 shows disconnected, 200 shows connected, and every other code shows connecting.
        switch (connectionState.mState) {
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
}

/*
 * Wraps VideoView's start and pause so a listener hears both. A MediaController drives the view
 * through these same methods, so its buttons are heard too.
 */
package com.prilano.imlibrary.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its state listener each time playback is started or paused, whether by
 * the page or by the controller's pause button.
 */
public class IMVideoView extends VideoView {

    public interface OnVideoStateChangeListener {
        void onPause();

        void onStart();
    }

    private OnVideoStateChangeListener stateListener;

    public IMVideoView(Context context) {
        super(context);
    }

    public IMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVideoStateChangeListener(OnVideoStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void start() {
        super.start();
        // The listener is told after super and on every call, whether or not playback could start
        // yet.
        if (stateListener != null) {
            stateListener.onStart();
        }
    }

    @Override
    public void pause() {
        // Same order as start: the listener is told after super, on every call.
        super.pause();
        if (stateListener != null) {
            stateListener.onPause();
        }
    }
}

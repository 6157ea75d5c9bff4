/*
 * Custom view that turns touches into CaptureListener calls. ACTION_DOWN schedules startRecord 500
 * ms later; an ACTION_UP before then cancels it and takes a picture, and one after it ends the
 * recording. The recording state lives in CameraSettings, which both stopRecording and onDraw
 * read.
 */
package com.prilano.imlibrary.cameralibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The round capture button: a tap takes a photo, a long press records a video until it is let go.
 */
public class CaptureButton extends View {
    private static final long LONG_PRESS_MS = 500;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CaptureLayout.CaptureListener listener;
    /**
     * True from ACTION_DOWN until the long-press runnable fires or the touch ends; at ACTION_UP it
     * tells a tap from a long press.
     */
    private boolean pressed;
    private final Runnable startRecord = new Runnable() {
        @Override
        public void run() {
            // Clearing pressed here makes the later ACTION_UP end the recording instead of taking
            // a picture.
            pressed = false;
            listener.recordStart();
            invalidate();
        }
    };

    CaptureButton(Context context, CaptureLayout.CaptureListener listener) {
        super(context);
        this.listener = listener;
    }

    private boolean isRecording() {
        return CameraSettings.getInstance(getContext()).isRecording();
    }

    /**
     * Ends a recording in progress, as letting the button go does.
     */
    public void stopRecording() {
        if (isRecording()) {
            listener.recordEnd();
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                postDelayed(startRecord, LONG_PRESS_MS);
                // Returning true for DOWN claims the gesture, so the view also gets the UP and
                // CANCEL that follow.
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(startRecord);
                if (pressed) {
                    pressed = false;
                    listener.takePictures();
                } else {
                    // Also reached when recordStart failed or returned early; stopRecording then
                    // does nothing, because CameraSettings was never set to recording.
                    stopRecording();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startRecord);
                pressed = false;
                stopRecording();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 200 by 180 view gives a radius of 90, a light gray disc of radius 90 and an
        // inner disc of 67.5 centred at 100, 90.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(isRecording() ? Color.RED : Color.WHITE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.75f, paint);
    }
}

/*
 * Bottom bar of the camera view, built in code: a centred CaptureButton, a back icon at the start
 * side, and Cancel and Send text buttons at the start and end sides. showCapture and showConfirm
 * switch which group is visible. Every capture gesture and click goes to the one CaptureListener
 * given at construction, which the bar shares with its CaptureButton.
 */
package com.prilano.imlibrary.cameralibrary;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilano.imlibrary.R;

/**
 * The bar under the camera preview: back and the capture button while shooting, then cancel
 * (shoot again) and confirm once something was captured.
 */
public class CaptureLayout extends FrameLayout {

    /**
     * Implemented by JCameraView; CaptureButton calls the first three methods, and the bar's
     * clickable views call the last three.
     */
    interface CaptureListener {
        void takePictures();

        void recordStart();

        void recordEnd();

        void back();

        void cancel();

        void confirm();
    }

    public final CaptureButton captureButton;
    private final View backButton;
    private final TextView cancelButton;
    private final TextView confirmButton;

    CaptureLayout(Context context, final CaptureListener listener) {
        super(context);
        // 72 dp in pixels, e.g. 144 px at density 2.0; the capture and back buttons are this size
        // square, and the text buttons are twice as wide.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        captureButton = new CaptureButton(context, listener);
        addView(captureButton, new LayoutParams(size, size, Gravity.CENTER));

        ImageView back = new ImageView(context);
        back.setImageResource(R.drawable.icon_back);
        backButton = back;
        addView(backButton, new LayoutParams(size, size, Gravity.CENTER_VERTICAL | Gravity.START));

        // Cancel shares the start-side slot with the back icon; the show methods keep only one of
        // the two visible at a time.
        cancelButton = button(context, R.string.friend_Cancel, Gravity.CENTER_VERTICAL | Gravity.START, size);
        confirmButton = button(context, R.string.chat_Send, Gravity.CENTER_VERTICAL | Gravity.END, size);

        backButton.setOnClickListener(v -> listener.back());
        cancelButton.setOnClickListener(v -> listener.cancel());
        confirmButton.setOnClickListener(v -> listener.confirm());
        // The bar starts in capture mode.
        showCapture();
    }

    private TextView button(Context context, int text, int gravity, int size) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        // Each text button is added to the bar here, so the constructor only keeps the reference
        // it returns.
        addView(button, new LayoutParams(size * 2, size, gravity));
        return button;
    }

    void showCapture() {
        captureButton.setVisibility(VISIBLE);
        backButton.setVisibility(VISIBLE);
        cancelButton.setVisibility(GONE);
        confirmButton.setVisibility(GONE);
    }

    void showConfirm() {
        captureButton.setVisibility(GONE);
        backButton.setVisibility(GONE);
        cancelButton.setVisibility(VISIBLE);
        confirmButton.setVisibility(VISIBLE);
    }
}

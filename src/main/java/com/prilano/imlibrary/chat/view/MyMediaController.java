/*
 * Adds a close button and a way to keep the controller on screen to the platform's video
 * controller. The button is built once in the constructor around the caller's click listener. It
 * is placed among the controller's views each time setAnchorView runs. setCanHide only sets the
 * flag that hide() checks, so it may be called at any time.
 */
package com.prilano.imlibrary.chat.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import com.prilano.imlibrary.R;

/**
 * The platform's controller (pause, progress, time played and length) with a close button at its
 * top end. While setCanHide(false) holds, hide() does nothing, its own timeout included.
 */
public class MyMediaController extends MediaController {

    private final ImageView closeButton;
    private boolean canHide = true;

    public MyMediaController(Context context, View.OnClickListener closeListener) {
        super(context);
        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.icon_close);
        closeButton.setOnClickListener(closeListener);
    }

    public void setCanHide(boolean canHide) {
        this.canHide = canHide;
    }

    /**
     * The platform builds the controller's views here, so the close button joins them here.
     */
    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // setAnchorView may run more than once, and adding a view that already has a parent
        // throws, so the button is removed first and then added again on top of the rebuilt views.
        removeView(closeButton);
        addView(closeButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    @Override
    public void hide() {
        if (canHide) {
            super.hide();
        }
    }
}

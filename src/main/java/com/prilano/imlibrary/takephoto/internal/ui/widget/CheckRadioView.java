/*
 * Image view with a two-state check drawn from two drawables; setChecked swaps the image and keeps
 * no state to read back.
 */
package com.prilano.imlibrary.takephoto.internal.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.prilano.imlibrary.R;

/**
 * The album's round check: filled when checked, a ring when not.
 */
public class CheckRadioView extends AppCompatImageView {

    public CheckRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts unchecked, so the ring shows before any call.
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        setImageResource(checked ? R.drawable.gamma_sdk_check_on : R.drawable.gamma_sdk_check_off);
    }
}

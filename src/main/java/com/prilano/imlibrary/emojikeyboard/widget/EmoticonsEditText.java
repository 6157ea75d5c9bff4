/*
 * Plain EditText that forwards two framework callbacks, selection changes and size changes, to at
 * most one listener each, after the superclass has handled them. Setting a listener replaces the
 * previous one, and passing null stops the forwarding.
 */
package com.prilano.imlibrary.emojikeyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat's input box. It tells its listeners when the cursor or selection moves (the chat page
 * keeps it out of mentions) and when the box changes size (the page keeps the newest message in
 * view).
 */
public class EmoticonsEditText extends EditText {

    public interface SelectChangeListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    public interface SizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private SelectChangeListener selectChangeListener;
    private SizeChangedListener sizeChangedListener;

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditTextSelectChange(SelectChangeListener listener) {
        selectChangeListener = listener;
    }

    public void setOnSizeChangedListener(SizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The superclass runs first, so the listener sees the selection already applied.
        super.onSelectionChanged(selStart, selEnd);
        // TextView's constructor already moves the selection, before the listener can be set.
        if (selectChangeListener != null) {
            selectChangeListener.onSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Called after layout gives the view a new size, e.g. when the box grows by a line; oldw
        // and oldh are 0 on the first layout.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}

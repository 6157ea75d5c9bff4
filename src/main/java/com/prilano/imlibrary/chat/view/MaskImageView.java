/*
 * An image view for picture bubbles, made only from layout XML, whose getPic hands back the view
 * itself so pictures load straight into it.
 */
package com.prilano.imlibrary.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture bubble of the chat: the picture itself is drawn in it (getPic), rounded by the image loader.
 */
public class MaskImageView extends AppCompatImageView {

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView getPic() {
        return this;
    }
}

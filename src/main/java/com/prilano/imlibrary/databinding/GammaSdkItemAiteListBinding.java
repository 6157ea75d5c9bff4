/*
 * Holds the name text and the two avatar images of one row of the aite list layout. Each is looked
 * up by id from the root once, when the binding is built, and the class has no inflate method.
 */
package com.prilano.imlibrary.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.prilano.imlibrary.R;

/**
 * Binding of layout gamma_sdk_item_aite_list, as the data-binding compiler would write it: its views by field.
 */
public abstract class GammaSdkItemAiteListBinding extends ViewDataBinding {
    public final TextView tvName;
    public final ImageView ivAvatar;
    public final ImageView ivAvatarFrame;

    protected GammaSdkItemAiteListBinding(View root) {
        super(root);
        tvName = root.findViewById(R.id.tv_aite_list_name);
        ivAvatar = root.findViewById(R.id.iv_aite_list);
        ivAvatarFrame = root.findViewById(R.id.iv_aite_list_frame);
    }
}

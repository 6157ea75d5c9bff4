/*
 * Gives typed access to the two image views of the right-hand avatar layout. The constructor looks
 * them up once by id from the inflated root. inflate goes through DataBindingUtil.inflate for this
 * layout, which returns the binding already filled.
 */
package com.prilano.imlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilano.imlibrary.R;

/**
 * Binding of layout common_gammar_avator_right, as the data-binding compiler would write it: its views by field.
 */
public abstract class CommonGammarAvatorRightBinding extends ViewDataBinding {
    public final ImageView ivAvatar;
    public final ImageView ivAvatarFrame;

    protected CommonGammarAvatorRightBinding(View root) {
        super(root);
        // The fields share their names with the left-hand binding, but the ids here are
        // iv_pic_user and iv_pic_frame_user.
        ivAvatar = root.findViewById(R.id.iv_pic_user);
        ivAvatarFrame = root.findViewById(R.id.iv_pic_frame_user);
    }

    public static CommonGammarAvatorRightBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.common_gammar_avator_right, parent, attachToParent);
    }
}

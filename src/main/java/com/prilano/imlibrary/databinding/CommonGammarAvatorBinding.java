/*
 * Gives typed access to the two image views of the avatar layout. The constructor looks them up
 * once by id from the inflated root. inflate goes through DataBindingUtil.inflate, which inflates
 * the layout and returns its binding, so callers need not build the binding themselves.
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
 * Binding of layout common_gammar_avator, as the data-binding compiler would write it: its views by field.
 */
public abstract class CommonGammarAvatorBinding extends ViewDataBinding {
    public final ImageView ivAvatar;
    public final ImageView ivAvatarFrame;

    protected CommonGammarAvatorBinding(View root) {
        super(root);
        // findViewById casts to each field's type, so a view of another class under these ids
        // would throw when the binding is built.
        ivAvatar = root.findViewById(R.id.iv_receiver_avatar);
        ivAvatarFrame = root.findViewById(R.id.iv_receiver_frame_avatar);
    }

    public static CommonGammarAvatorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.common_gammar_avator, parent, attachToParent);
    }
}

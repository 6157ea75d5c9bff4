/*
 * Holds the views of one row of the group list layout: a letter section, the avatar frame with its
 * GammarAvatorLeft, and the group name. The constructor finds each by id from the root once; the
 * class has no inflate method.
 */
package com.prilano.imlibrary.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.view.GammarAvatorLeft;

/**
 * Binding of layout gamma_sdk_item_group_list, as the data-binding compiler would write it: its views by field.
 */
public abstract class GammaSdkItemGroupListBinding extends ViewDataBinding {
    public final LinearLayout llLetter;
    public final TextView tvLetter;
    public final FrameLayout clAvatar;
    public final GammarAvatorLeft galContainer;
    public final TextView tvGroupInfoName;

    protected GammaSdkItemGroupListBinding(View root) {
        super(root);
        llLetter = root.findViewById(R.id.ll_letter);
        tvLetter = root.findViewById(R.id.tv_letter);
        clAvatar = root.findViewById(R.id.cl_avatar);
        galContainer = root.findViewById(R.id.gal_container);
        tvGroupInfoName = root.findViewById(R.id.tv_group_info_name);
    }
}

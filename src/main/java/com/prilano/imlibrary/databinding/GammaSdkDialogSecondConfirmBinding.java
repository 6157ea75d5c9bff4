/*
 * Holds the four text views of the confirm dialog layout: title, message and the two buttons. Each
 * is found once by id from the root in the constructor. Unlike the avatar bindings, it has no
 * inflate method of its own.
 */
package com.prilano.imlibrary.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.prilano.imlibrary.R;

/**
 * Binding of layout gamma_sdk_dialog_second_confirm, as the data-binding compiler would write it: its views by field.
 */
public abstract class GammaSdkDialogSecondConfirmBinding extends ViewDataBinding {
    public final TextView tvDialogTitle;
    public final TextView tvDialogMessage;
    public final TextView tvDialogOk;
    public final TextView tvDialogCancle;

    protected GammaSdkDialogSecondConfirmBinding(View root) {
        super(root);
        tvDialogTitle = root.findViewById(R.id.tv_dialog_title);
        tvDialogMessage = root.findViewById(R.id.tv_dialog_message);
        tvDialogOk = root.findViewById(R.id.tv_dialog_ok);
        tvDialogCancle = root.findViewById(R.id.tv_dialog_cancle);
    }
}

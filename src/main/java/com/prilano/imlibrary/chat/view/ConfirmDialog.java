/*
 * A dialog built on a data-bound layout. The constructor wires both buttons, and setContent fills
 * the texts before it is shown. Subclasses can reach the binding and the listener.
 */
package com.prilano.imlibrary.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.databinding.GammaSdkDialogSecondConfirmBinding;

/**
 * Asks the user to confirm: a title, a message, a confirm button that calls the listener and, when
 * showCancel, a cancel button that cancels the dialog.
 */
public class ConfirmDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    protected final GammaSdkDialogSecondConfirmBinding binding;
    protected OnConfirmListener listener;

    public ConfirmDialog(Context context, boolean showCancel, OnConfirmListener listener) {
        super(context);
        this.listener = listener;
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.gamma_sdk_dialog_second_confirm, null, false);
        setContentView(binding.getRoot());
        binding.tvDialogCancle.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // Cancel goes through Dialog.cancel, so only a cancel listener set on the dialog hears it,
        // never the confirm listener.
        binding.tvDialogCancle.setOnClickListener(v -> cancel());
        binding.tvDialogOk.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so the listener may open another
            // dialog. The field is read at click time, so a subclass can change it after
            // construction.
            dismiss();
            if (this.listener != null) this.listener.onConfirm();
        });
    }

    public void setContent(String title, String message, String confirmText, String cancelText) {
        // An empty or null title hides the title line. The cancel text is set even when that
        // button is hidden.
        binding.tvDialogTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        binding.tvDialogTitle.setText(title);
        binding.tvDialogMessage.setText(message);
        binding.tvDialogOk.setText(confirmText);
        binding.tvDialogCancle.setText(cancelText);
    }
}

/*
 * Builds on ConfirmDialog with a cancel callback, plus two helpers that resolve string resources
 * before filling the dialog.
 */
package dialog;

import android.content.Context;

import com.prilano.imlibrary.chat.view.ConfirmDialog;

/**
 * Tells why a permission is needed and offers the settings, where it is granted: confirm calls the listener,
 * cancel calls a DialogActionListener's onCancel.
 */
public class PermissionDialog extends ConfirmDialog {

    public interface DialogActionListener extends OnConfirmListener {
        void onCancel();
    }

    public PermissionDialog(Context context, OnConfirmListener listener) {
        super(context, true, listener);
        // Runs when the dialog is cancelled, for example by back. Only a DialogActionListener
        // hears about it; a plain OnConfirmListener gets nothing.
        setOnCancelListener(d -> {
            if (listener instanceof DialogActionListener) ((DialogActionListener) listener).onCancel();
        });
    }

    public void setContentRes(int message, int cancel, int confirm) {
        setContentText(getContext().getString(message), cancel, confirm);
    }

    public void setContentText(String message, int cancel, int confirm) {
        // setContent takes the confirm label before the cancel label, the reverse of this method's
        // parameter order.
        setContent("", message, getContext().getString(confirm), getContext().getString(cancel));
    }
}

/*
 * Builds a one-button warning on top of ConfirmDialog. Builder keeps a fragment and a message.
 * show() creates the dialog with the fragment's context, fills it with an empty title, the
 * message, the platform's OK label and an empty second label, then shows it. The confirm listener
 * is set afterwards on the returned dialog.
 */
package com.prilano.imlibrary.chat.view.dialog;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.prilano.imlibrary.chat.view.ConfirmDialog;

/**
 * A warning with one button; the listener hears it pressed.
 */
public class WarningDialog2 extends ConfirmDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    private WarningDialog2(Context context) {
        super(context, false, null);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        // Adapts the caller's listener to ConfirmDialog's listener field; a later call replaces
        // the earlier one.
        listener = confirmListener::onConfirm;
    }

    public void safeDismiss() {
        // Dismisses only a dialog still on screen, so it may be called after the dialog has
        // already closed.
        if (isShowing()) dismiss();
    }

    public static class Builder {
        private final Fragment fragment;
        private String message;

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public WarningDialog2 show() {
            WarningDialog2 dialog = new WarningDialog2(fragment.requireContext());
            dialog.setContent("", message, fragment.getString(android.R.string.ok), "");
            dialog.show();
            return dialog;
        }
    }
}

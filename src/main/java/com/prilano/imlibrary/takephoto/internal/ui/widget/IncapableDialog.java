/*
 * Builds a simple alert with a title, a message and an OK button. newInstance stores the two texts
 * in the arguments bundle, which the framework keeps when it recreates the fragment, and
 * onCreateDialog reads them back from there.
 */
package com.prilano.imlibrary.takephoto.internal.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Tells why something in the album cannot be done.
 */
public class IncapableDialog extends DialogFragment {
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_MESSAGE = "extra_message";

    public static IncapableDialog newInstance(String title, String message) {
        IncapableDialog dialog = new IncapableDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button gets a null listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(requireArguments().getString(EXTRA_TITLE))
                .setMessage(requireArguments().getString(EXTRA_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

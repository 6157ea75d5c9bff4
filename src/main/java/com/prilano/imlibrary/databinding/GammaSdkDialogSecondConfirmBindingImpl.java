/*
 * Passes the root up to GammaSdkDialogSecondConfirmBinding, which finds the four text views; the
 * DataBindingComponent argument is ignored.
 */
package com.prilano.imlibrary.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The generated implementation of GammaSdkDialogSecondConfirmBinding; the layout has no variables to bind.
 */
public class GammaSdkDialogSecondConfirmBindingImpl extends GammaSdkDialogSecondConfirmBinding {
    public GammaSdkDialogSecondConfirmBindingImpl(DataBindingComponent component, View root) {
        super(root);
    }
}

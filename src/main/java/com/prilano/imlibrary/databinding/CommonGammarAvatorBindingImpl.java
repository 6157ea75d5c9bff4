/*
 * Passes the root up to CommonGammarAvatorBinding, which looks up the views; the
 * DataBindingComponent argument is not used.
 */
package com.prilano.imlibrary.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The generated implementation of CommonGammarAvatorBinding; the layout has no variables to bind.
 */
public class CommonGammarAvatorBindingImpl extends CommonGammarAvatorBinding {
    public CommonGammarAvatorBindingImpl(DataBindingComponent component, View root) {
        super(root);
    }
}

/*
 * Passes the root up to CommonGammarAvatorRightBinding, which looks up the views; the
 * DataBindingComponent argument is not used.
 */
package com.prilano.imlibrary.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The generated implementation of CommonGammarAvatorRightBinding; the layout has no variables to bind.
 */
public class CommonGammarAvatorRightBindingImpl extends CommonGammarAvatorRightBinding {
    public CommonGammarAvatorRightBindingImpl(DataBindingComponent component, View root) {
        super(root);
    }
}

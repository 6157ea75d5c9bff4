/*
 * Passes the root up to GammaSdkItemAiteListBinding, which finds the views; the
 * DataBindingComponent argument is not used.
 */
package com.prilano.imlibrary.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The generated implementation of GammaSdkItemAiteListBinding; the layout has no variables to bind.
 */
public class GammaSdkItemAiteListBindingImpl extends GammaSdkItemAiteListBinding {
    public GammaSdkItemAiteListBindingImpl(DataBindingComponent component, View root) {
        super(root);
    }
}

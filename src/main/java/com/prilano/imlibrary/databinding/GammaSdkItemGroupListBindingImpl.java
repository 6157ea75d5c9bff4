/*
 * Passes the root up to GammaSdkItemGroupListBinding, which finds the views; the
 * DataBindingComponent argument is not used.
 */
package com.prilano.imlibrary.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The generated implementation of GammaSdkItemGroupListBinding; the layout has no variables to bind.
 */
public class GammaSdkItemGroupListBindingImpl extends GammaSdkItemGroupListBinding {
    public GammaSdkItemGroupListBindingImpl(DataBindingComponent component, View root) {
        super(root);
    }
}

/*
 * Passes the root up to GammaSdkItemAiteListHeaderBinding, which finds the title view; the
 * DataBindingComponent argument is ignored.
 */
package com.prilano.imlibrary.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The generated implementation of GammaSdkItemAiteListHeaderBinding; the layout has no variables to bind.
 */
public class GammaSdkItemAiteListHeaderBindingImpl extends GammaSdkItemAiteListHeaderBinding {
    public GammaSdkItemAiteListHeaderBindingImpl(DataBindingComponent component, View root) {
        super(root);
    }
}

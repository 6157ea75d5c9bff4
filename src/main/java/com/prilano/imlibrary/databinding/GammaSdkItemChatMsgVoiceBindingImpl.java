/*
 * Passes the root up to GammaSdkItemChatMsgVoiceBinding, which finds every view; the
 * DataBindingComponent argument is not used.
 */
package com.prilano.imlibrary.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The generated implementation of GammaSdkItemChatMsgVoiceBinding; the layout has no variables to bind.
 */
public class GammaSdkItemChatMsgVoiceBindingImpl extends GammaSdkItemChatMsgVoiceBinding {
    public GammaSdkItemChatMsgVoiceBindingImpl(DataBindingComponent component, View root) {
        super(root);
    }
}

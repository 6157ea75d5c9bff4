/*
 * Adds nothing to LinearLayoutManager; the single constructor keeps its defaults, one vertical
 * list that is not reversed.
 */
package com.prilano.imlibrary.chat.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The layout manager of the chat's message list.
 */
public class SmoothScrollLayoutManager extends LinearLayoutManager {

    public SmoothScrollLayoutManager(Context context) {
        super(context);
    }
}

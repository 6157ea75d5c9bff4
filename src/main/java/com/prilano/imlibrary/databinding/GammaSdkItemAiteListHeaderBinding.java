/*
 * Holds the one title text view of the aite list header layout, found by id from the root when the
 * binding is built.
 */
package com.prilano.imlibrary.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.prilano.imlibrary.R;

/**
 * Binding of layout gamma_sdk_item_aite_list_header, as the data-binding compiler would write it: its views by field.
 */
public abstract class GammaSdkItemAiteListHeaderBinding extends ViewDataBinding {
    public final TextView tvTitle;

    protected GammaSdkItemAiteListHeaderBinding(View root) {
        super(root);
        tvTitle = root.findViewById(R.id.tv_aite_list_header);
    }
}

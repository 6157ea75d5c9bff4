/*
 * This left avatar variant has a mirrored layout. It inflates CommonGammarAvatorRightBinding into
 * itself, keeps it in binding, and on click runs the stored callback before taking focus.
 */
package com.prilano.imlibrary.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.prilano.imlibrary.databinding.CommonGammarAvatorRightBinding

open class GammarAvatorRight : ConstraintLayout, View.OnClickListener {
    var binding: CommonGammarAvatorRightBinding
    private var clickListener: () -> Unit = {}

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The shorter constructors pass null attrs and a defStyleAttr of 0 here, so the init block
     * inflates the layout exactly once.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        // The non-null binding has no initializer, so it must be assigned here in init.
        binding = CommonGammarAvatorRightBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override fun onClick(v: View?) {
        clickListener()
        // Without this flag, requestFocus in touch mode would be refused.
        isFocusableInTouchMode = true
        requestFocus()
    }


}

/*
 * A ConstraintLayout that inflates the CommonGammarAvatorBinding layout into itself when built and
 * exposes it through binding. onClick runs the stored callback and then takes focus.
 */
package com.prilano.imlibrary.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.prilano.imlibrary.databinding.CommonGammarAvatorBinding

open class GammarAvatorLeft : ConstraintLayout, View.OnClickListener {
    var binding: CommonGammarAvatorBinding
    private var clickListener: () -> Unit = {}

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The one- and two-argument constructors pass a defStyleAttr of 0 down to this one, so init
     * runs once, after the superclass constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        // With attachToParent set to true, the inflated views become children of this layout.
        binding = CommonGammarAvatorBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override fun onClick(v: View?) {
        clickListener()
        // Turning on focusable-in-touch-mode first lets requestFocus succeed while the device is
        // in touch mode.
        isFocusableInTouchMode = true
        requestFocus()
    }


}

/*
 * FrameLayout that only inflates the full-screen loading layout into itself at construction and
 * has no further behaviour or state.
 */
package ru.elretix.droid.shared.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import ru.elretix.droid.shared.databinding.LayoutLoadingFullBinding

class FullLoadingView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {
    init {
        LayoutLoadingFullBinding.inflate(LayoutInflater.from(context), this, true)
    }
}

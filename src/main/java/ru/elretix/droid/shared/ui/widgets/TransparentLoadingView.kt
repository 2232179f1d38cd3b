/*
 * Provides a view that inflates its loading layout into itself and keeps no binding reference, so
 * it has no behaviour beyond that layout.
 */
package ru.elretix.droid.shared.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import ru.elretix.droid.shared.databinding.LayoutLoadingTransparentBinding

class TransparentLoadingView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null
): FrameLayout(context, attributeSet) {

    init {
        val inflater = LayoutInflater.from(context)
        LayoutLoadingTransparentBinding.inflate(inflater, this, true)
    }
}

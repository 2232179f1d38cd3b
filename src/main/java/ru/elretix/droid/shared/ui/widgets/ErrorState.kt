/*
 * Custom FrameLayout that inflates the error-state layout into itself and lets callers react to
 * taps on its refresh button.
 */
package ru.elretix.droid.shared.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import ru.elretix.droid.shared.databinding.LayoutErrorStateBinding

class ErrorState @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val viewBinding = LayoutErrorStateBinding.inflate(LayoutInflater.from(context), this, true)

    fun setOnRefreshListener(l: (View) -> Unit) {
        // The listener receives the tapped refresh button view, not this ErrorState.
        viewBinding.btnRefresh.setOnClickListener { l(it) }
    }
}

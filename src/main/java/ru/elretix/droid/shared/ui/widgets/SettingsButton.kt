/*
 * Settings row that inflates a layout holding a button and a divider view, then fills the button's
 * icon, text and text appearance and the divider's visibility from XML attributes read once at
 * construction.
 */
package ru.elretix.droid.shared.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.view.isVisible

import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.LayoutSettingsButtonBinding

class SettingsButton @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null) : FrameLayout(context, attributes) {
    private val viewBinding = LayoutSettingsButtonBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val array = context.obtainStyledAttributes(attributes, R.styleable.SettingsButton)

        viewBinding.btn.icon = array.getDrawable(R.styleable.SettingsButton_android_icon)
        viewBinding.btn.text = array.getText(R.styleable.SettingsButton_android_text)
        // The divider stays visible unless dividerVisible is explicitly set to false.
        viewBinding.viewDivider.isVisible = array.getBoolean(R.styleable.SettingsButton_dividerVisible, true)
        // Falls back to ElretixTheme_Manrope16 when no textAppearance is given.
        viewBinding.btn.setTextAppearance(array.getResourceId(R.styleable.SettingsButton_android_textAppearance,
                R.style.ElretixTheme_Manrope16))

        // Recycling comes after every read, because values cannot be read from the typed array
        // once it is recycled.
        array.recycle()
    }

    /**
     * Listeners attach to the inner button instead of this frame, so taps on the button reach the
     * caller.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        viewBinding.btn.setOnClickListener(l)
    }
}

/*
 * Card-style square button whose background colour, icon, icon background tint, label and text
 * colour all come from XML attributes read once at construction; no methods change them later.
 */
package ru.elretix.droid.shared.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.LayoutSquareBinding

class SquareButton @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null) : FrameLayout(context, attributes) {
    private val viewBinding = LayoutSquareBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * The primary colour is the fallback for all three colour attributes, so with none of them
     * set, the card, icon background and text share one colour.
     */
    private val default by lazy { ContextCompat.getColor(context, R.color.colorPrimary) }

    init {
        val array = context.obtainStyledAttributes(attributes, R.styleable.SquareButton)

        viewBinding.root.setCardBackgroundColor(array.getColor(R.styleable.SquareButton_android_color, default))
        // An absent icon or text attribute yields null, which leaves the icon empty and the label
        // blank.
        viewBinding.ivIcon.setImageDrawable(array.getDrawable(R.styleable.SquareButton_android_icon))
        viewBinding.ivIcon.backgroundTintList = ColorStateList.valueOf(
                array.getColor(R.styleable.SquareButton_iconBackground, default)
        )
        viewBinding.tv.text = array.getText(R.styleable.SquareButton_android_text)
        viewBinding.tv.setTextColor(array.getColor(R.styleable.SquareButton_android_textColor, default))

        array.recycle()
    }
}

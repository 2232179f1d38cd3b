/*
 * Builds a compound view that inflates its own layout into itself and fills an icon, a title and a
 * description from XML attributes at construction. Afterwards only the title can be read or
 * changed from code.
 */
package ru.elretix.droid.shared.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.LayoutSquareDescriptionBinding

class SquareDescription @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {

    private val viewBinding: LayoutSquareDescriptionBinding

    init {
        val inflater = LayoutInflater.from(context)
        viewBinding = LayoutSquareDescriptionBinding
            .inflate(inflater, this, true)

        val styledAttributes = context.obtainStyledAttributes(
            attributeSet,
            R.styleable.SquareDescription
        )
        // An attribute missing from XML yields null, so that icon or text is left empty. The
        // recycle call below returns the TypedArray and must come after all reads.
        viewBinding.ivIcon.setImageDrawable(styledAttributes.getDrawable(R.styleable.SquareDescription_android_icon))
        viewBinding.tvTitle.text = styledAttributes.getText(R.styleable.SquareDescription_android_title)
        viewBinding.tvDescription.text = styledAttributes.getText(R.styleable.SquareDescription_android_description)

        styledAttributes.recycle()
    }

    /**
     * Reads and writes the title only; the description view is never touched here.
     */
    fun getText(): String {
        return viewBinding.tvTitle.text.toString()
    }

    fun setText(value: String) {
        viewBinding.tvTitle.text = value
    }
}

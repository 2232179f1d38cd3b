/*
 * Search field wrapping an inflated text input layout whose hint, editability and initial focus
 * come from XML attributes. Each text change goes to one replaceable query listener and swaps the
 * start icon between a grey search icon for blank text and a white back icon otherwise. Tapping
 * that icon clears the text.
 */
package ru.elretix.droid.shared.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.LayoutSearchViewBinding
import ru.elretix.droid.shared.utils.showKeyboard

class SearchView @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null) : FrameLayout(context, attributes) {
    private val viewBinding = LayoutSearchViewBinding.inflate(LayoutInflater.from(context), this, true)
    private val defaultIconTint by lazy { ContextCompat.getColor(context, R.color.grayP) }
    private val closeIconTint by lazy { ContextCompat.getColor(context, R.color.white) }
    private val defaultIcon by lazy { ContextCompat.getDrawable(context, R.drawable.ic_search) }
    private val closeIcon by lazy { ContextCompat.getDrawable(context, R.drawable.ic_back) }
    /**
     * Starts as a no-op, so changes made before a listener is set are dropped; setting a new
     * listener replaces the old one.
     */
    private var queryChangedListener: (String) -> Unit = {}

    init {
        // When the attributes are absent, enabled defaults to true and autoFocus to false.
        val array = context.obtainStyledAttributes(attributes, R.styleable.SearchView)
        val enabled = array.getBoolean(R.styleable.SearchView_android_enabled, true)
        val hint = array.getString(R.styleable.SearchView_android_hint)
        val autoFocus = array.getBoolean(R.styleable.SearchView_autoFocus, false)
        array.recycle()

        viewBinding.root.let { textInputLayout ->
            if (hint != null) textInputLayout.hint = hint

            textInputLayout.editText?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // A null Editable is reported as an empty string, so the listener never
                    // receives null.
                    queryChangedListener(s?.toString() ?: "")

                    // Whitespace-only text counts as blank, so "  " keeps the search icon and grey
                    // tint.
                    textInputLayout.startIconDrawable = when {
                        s.isNullOrBlank() -> defaultIcon
                        else -> closeIcon
                    }
                    textInputLayout.setStartIconTintList(ColorStateList.valueOf(when {
                        s.isNullOrBlank() -> defaultIconTint
                        else -> closeIconTint
                    }))
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            // Clearing fires afterTextChanged, which restores the search icon and reports an empty
            // query.
            textInputLayout.setStartIconOnClickListener { textInputLayout.editText?.text?.clear() }

            if (enabled) {
                if (autoFocus) {
                    textInputLayout.requestFocus()
                    textInputLayout.showKeyboard()
                }
            } else {
                textInputLayout.editText?.isClickable = true
                textInputLayout.editText?.isFocusable = false
                textInputLayout.editText?.isCursorVisible = false
            }
        }
    }

    fun setOnQueryChangedListener(l: (String) -> Unit) {
        queryChangedListener = l
    }

    /**
     * Clicks are routed to the inner edit text, which stays clickable even in disabled mode.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        viewBinding.root.editText?.setOnClickListener(l)
    }

    /**
     * setText fires the watcher, so the listener receives the new query; the cursor then moves to
     * the end, e.g. index 3 for "cat".
     */
    fun setQuery(query: String) {
        viewBinding.root.editText?.let { editText ->
            editText.setText(query)
            editText.setSelection(editText.length())
        }
    }

    /**
     * Blank text or a missing edit text both count as empty.
     */
    fun isQueryEmpty() = viewBinding.root.editText?.text?.isBlank() ?: true
}

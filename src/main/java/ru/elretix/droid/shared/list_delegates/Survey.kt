/*
 * Renders a survey option as a checkbox row in a list, with a text field for a free-text answer
 * that appears only when an Extended option is selected. Tapping the row sends the item's id to
 * onClick. While the view is attached to the window, a text watcher copies every edit into the
 * item's extendedText, so binding saves the answer before clearing the field.
 */
package ru.elretix.droid.shared.list_delegates

import android.text.Editable
import android.text.TextWatcher
import androidx.core.view.isVisible
import com.rerekt.rekukler.viewBinder
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemSurveyItemBinding
import ru.elretix.droid.shared.entity.Selectable
import ru.elretix.droid.shared.entity.SurveyItem
import ru.elretix.droid.shared.entity.SurveyItemType

fun surveyItem(onClick: (Int) -> Unit) = viewBinder<Selectable<SurveyItem>, ItemSurveyItemBinding>(
    R.layout.item_survey_item,
    ItemSurveyItemBinding::bind,
) { selectable ->

    val extendedTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

        override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // Null text is stored as an empty string, so this never writes null.
            selectable.item.extendedText = text?.toString().orEmpty()
        }

        override fun afterTextChanged(p0: Editable?) = Unit
    }

    onAttachedToWindow {
        etExtended.addTextChangedListener(extendedTextWatcher)
    }

    // Removing the watcher on detach stops edits to a detached view from reaching extendedText.
    onDetachedFromWindow {
        etExtended.removeTextChangedListener(extendedTextWatcher)
    }

    bindView { item ->
        llSurveyItem.setOnClickListener {
            onClick(item.item.id)
        }

        cbSurveyItem.text = item.item.title
        cbSurveyItem.isChecked = item.isSelected

        val selected = item.isSelected
        // A selected option of any other type keeps the field hidden.
        val extended = selected && item.item.type == SurveyItemType.Extended

        // Clearing the field fires onTextChanged whenever the watcher is attached, which resets
        // extendedText to an empty string, so the stored answer is kept and restored below.
        val storedText = item.item.extendedText
        etExtended.text = null
        etExtended.isVisible = extended
        etExtended.hint = item.item.placeholder
        if (extended) {
            // With the watcher attached, this also writes storedText back into extendedText.
            etExtended.setText(storedText)
            etExtended.requestFocus()
        }
    }
}

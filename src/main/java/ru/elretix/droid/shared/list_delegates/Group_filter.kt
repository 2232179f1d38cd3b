/*
 * Builds two list delegates for a filter screen: a title row and a checkable entry row. Each
 * delegate claims items by their FilterEntity subtype and uses plain equality for both of its
 * comparison checks, so any changed field makes the row count as a different item. Entry rows pass
 * the tapped item's filter type to the caller's onClick.
 */
package ru.elretix.droid.shared.list_delegates

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.rerekt.rekukler.ViewBinder
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemFilterEntityBinding
import ru.elretix.droid.shared.databinding.ItemFilterTitleBinding
import ru.elretix.droid.shared.entity.Filter
import ru.elretix.droid.shared.entity.FilterEntity

fun filterTitle(): ViewBinder<FilterEntity.Title, ItemFilterTitleBinding> = ViewBinder(
    R.layout.item_filter_title, ItemFilterTitleBinding::bind,
    { it is FilterEntity.Title },
    { old, new -> old == new },
    { old, new -> old == new }
) {
    bindView { title ->
        root.text = getString(title.titleRes)
    }
}

fun filterEntity(onClick: (Filter) -> Unit): ViewBinder<FilterEntity.Entity, ItemFilterEntityBinding> = ViewBinder(
    R.layout.item_filter_entity, ItemFilterEntityBinding::bind,
    { it is FilterEntity.Entity },
    { old, new -> old == new },
    { old, new -> old == new }
) {
    bindView { item ->
        setOnClickListener { onClick(item.type) }
        tvTitle.text = getString(item.titleRes)
        // The divider is hidden under the last entry of a group.
        divider.isVisible = !item.lastInGroup
        // Multiselect and single-select entries use different checked and unchecked drawable
        // pairs.
        if (item.multiselect) {
            ivCheck.setImageResource(if (item.isChecked) R.drawable.ic_rctgl_checked else R.drawable.ic_rctgl_unchecked)
        } else {
            ivCheck.setImageResource(if (item.isChecked) R.drawable.checkbox_checked else R.drawable.checkbox_unchecked)
        }
        // The tint depends only on the checked state, whichever drawable pair was chosen above.
        ivCheck.imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(itemView.context, if (item.isChecked) R.color.colorPrimary else R.color.inactive)
        )
    }
}

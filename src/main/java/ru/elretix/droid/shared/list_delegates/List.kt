/*
 * Builds two view binders for list rows: one shows a ListItem's resource title, colour and
 * selection marker and reports clicks by position; the other shows an IdName's name and reports
 * the clicked item.
 */
package ru.elretix.droid.shared.list_delegates

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.rerekt.rekukler.viewBinder
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemAuthorBinding
import ru.elretix.droid.shared.databinding.ItemListItemBinding
import ru.elretix.droid.shared.entity.IdName
import ru.elretix.droid.shared.ui.base.list.ListItem

internal fun listItem(onClick: (position: Int) -> Unit) = viewBinder<ListItem, ItemListItemBinding>(
        R.layout.item_list_item,
        ItemListItemBinding::bind
) {
    bindView {

        tv.text = getString(it.titleRes)
        tv.setTextColor(ContextCompat.getColor(itemView.context, it.getTextColorRes()))
        // The marker shows only when isSelected is true; false and null both hide it.
        viewSelected.isVisible = it.isSelected == true

        setOnClickListener {
            onClick.invoke(position)
        }
    }
}

internal fun authorList(onClick: (author: IdName) -> Unit) = viewBinder<IdName, ItemAuthorBinding>(
        R.layout.item_author,
        ItemAuthorBinding::bind
) {
    bindView {

        root.text = it.name
        // Passes the item bound here, so the callback needs no lookup by position.
        setOnClickListener { _ -> onClick(it) }

    }
}

/*
 * Builds a list delegate that shows each String item as a search row's text and hands the tapped
 * string to onClick; both comparison lambdas use plain equality.
 */
package ru.elretix.droid.shared.list_delegates

import com.rerekt.rekukler.ViewBinder
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemSearchBinding

fun search(
    onClick: (String) -> Unit
) = ViewBinder<String, ItemSearchBinding>(
    R.layout.item_search,
    ItemSearchBinding::bind,
    { item: Any -> item is String },
    { oldItem: Any, newItem: Any -> oldItem == newItem },
    { oldItem: Any, newItem: Any -> oldItem == newItem },
    {
        bindView { data ->
            root.text = data
            setOnClickListener { onClick(data) }
        }
    }
)

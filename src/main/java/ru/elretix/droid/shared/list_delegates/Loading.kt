/*
 * Declares a Loading marker and two binders that draw a vertical or horizontal loading row for it,
 * matching only that object and binding no data.
 */
package ru.elretix.droid.shared.list_delegates

import com.rerekt.rekukler.ViewBinder
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemHorizontalLoadingViewBinding
import ru.elretix.droid.shared.databinding.ItemVerticalLoadingViewBinding

/**
 * It is a singleton, so any two Loading items are equal and the diff treats them as the same,
 * unchanged row.
 */
object Loading

/**  Value: Loading */

fun verticalLoading() = ViewBinder<Loading, ItemVerticalLoadingViewBinding>(
    R.layout.item_vertical_loading_view,
    ItemVerticalLoadingViewBinding::bind,
    { item -> item is Loading },
    { oldItem, newItem -> oldItem == newItem },
    { oldItem, newItem -> oldItem == newItem },
    { }
)

fun horizontalLoading() = ViewBinder<Loading, ItemHorizontalLoadingViewBinding>(
    R.layout.item_horizontal_loading_view,
    ItemHorizontalLoadingViewBinding::bind,
    { item -> item is Loading },
    { oldItem, newItem -> oldItem == newItem },
    { oldItem, newItem -> oldItem == newItem },
    { }
)

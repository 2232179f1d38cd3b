/*
 * Multi-type RecyclerView adapter that calls nextPageCallback when binding reaches the end of its
 * items, and swaps in new lists with an optional trailing Loading row.
 */
package ru.elretix.droid.shared.ui.base.paginator

import androidx.recyclerview.widget.RecyclerView

import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.ViewBinder

import ru.elretix.droid.shared.list_delegates.Loading

class PaginatorRecyclerAdapter(
    binders: Array<ViewBinder<*, *>>,
    private val pageItemsCount: Int = 15,
    private val nextPageCallback: () -> Unit = {}
) : MultiBindingAdapter(*binders) {

    // With the default pageItemsCount of 15, integer division gives 15 / 10 = 1, so the callback
    // fires each time the last row is bound.
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        // Request the next page once binding reaches the tail of the current list
        if (position == items.size - pageItemsCount / 10) {
            nextPageCallback.invoke()
        }
    }

    fun updatePagingList(list: List<Any>, isPageLoading: Boolean = false) {
        val mutableList = list.toMutableList()
        if (isPageLoading)
            // Loading counts toward items.size, so while a page loads it becomes the last row that
            // the bind check matches.
            mutableList.add(Loading)
        items = mutableList
    }
}

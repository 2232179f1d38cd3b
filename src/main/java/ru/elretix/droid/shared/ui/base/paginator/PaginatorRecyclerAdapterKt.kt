/*
 * Returns a scroll handler that calls onNext while the last child's bottom, passed through getDp,
 * is within 400 of the viewport's bottom, but only once the adapter holds items.
 */
@file:JvmName("PaginatorRecyclerAdapterKt")

package ru.elretix.droid.shared.ui.base.paginator

import android.view.View

import androidx.core.widget.NestedScrollView

import ru.elretix.droid.shared.utils.getDp

fun getPagingScrollListener(
    rootView: View,
    nsvId: Int,
    adapter: PaginatorRecyclerAdapter,
    onNext: () -> Unit
): () -> Unit = {
    rootView.findViewById<NestedScrollView>(nsvId)!!.run {
        val itemBottom = getChildAt(childCount - 1).bottom
        // With a bottom of 2000, a height of 800 and a scrollY of 900, the gap is 2000 - 1700 =
        // 300.
        val visibleHeight = height + scrollY
        if (getDp(itemBottom - visibleHeight) <= 400) {
            if (adapter.items.isNotEmpty()) {
                onNext.invoke()
            }
        }
    }
}

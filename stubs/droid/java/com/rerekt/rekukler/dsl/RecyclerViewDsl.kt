// Stand-in for the Rekukler library's DSL (com.rerekt.rekukler.dsl), which the Maven registry does
// not serve: configure, linearLayout and dividerItemDecoration as droid's screens call them.
package com.rerekt.rekukler.dsl

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Runs [block] on the list (layout manager, decorations), then sets [adapter]. A list left without
 * a layout manager gets a vertical [LinearLayoutManager].
 */
fun RecyclerView.configure(
    adapter: RecyclerView.Adapter<*>,
    block: RecyclerView.() -> Unit = {}
) {
    block()
    if (layoutManager == null) layoutManager = LinearLayoutManager(context)
    this.adapter = adapter
}

/**
 * Sets a [LinearLayoutManager] set up by [block] (e.g. its orientation).
 */
fun RecyclerView.linearLayout(block: LinearLayoutManager.() -> Unit = {}) {
    layoutManager = LinearLayoutManager(context).apply(block)
}

/**
 * Adds a gap of [space] pixels after every item but the last: below it in a vertical list, after
 * it in a horizontal one. [orientation] is [RecyclerView.VERTICAL] or [RecyclerView.HORIZONTAL];
 * without it the list's linear layout manager decides.
 */
fun RecyclerView.dividerItemDecoration(space: Int, orientation: Int? = null) {
    addItemDecoration(SpaceItemDecoration(space, orientation))
}

private class SpaceItemDecoration(
    private val space: Int,
    private val orientation: Int?
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || position >= state.itemCount - 1) return
        val direction = orientation
            ?: (parent.layoutManager as? LinearLayoutManager)?.orientation
            ?: RecyclerView.VERTICAL
        when {
            direction == RecyclerView.VERTICAL -> outRect.bottom = space
            parent.layoutDirection == View.LAYOUT_DIRECTION_RTL -> outRect.left = space
            else -> outRect.right = space
        }
    }
}

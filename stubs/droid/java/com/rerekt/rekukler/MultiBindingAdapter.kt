// Stand-in for the Rekukler library (com.rerekt.rekukler), which the Maven registry does not serve:
// MultiBindingAdapter, a RecyclerView adapter over several ViewBinders that diffs new item lists
// through the binders' item and content comparisons. Written from droid's callers.
package com.rerekt.rekukler

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows items of mixed types; each item goes to the first of [binders] whose type check accepts it.
 */
open class MultiBindingAdapter(
    vararg binders: ViewBinder<*, *>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val binders: List<ViewBinder<*, *>> = binders.toList()

    /**
     * The items shown. Setting a new list diffs it against the current one and dispatches only the
     * changes.
     */
    var items: List<Any> = emptyList()
        @JvmName("replaceItems")
        set(value) {
            val old = field
            val new = value.toList()
            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = old.size

                override fun getNewListSize() = new.size

                override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                    val binder = binderFor(old[oldPosition])
                    return binder === binderFor(new[newPosition]) &&
                            binder.sameItems(old[oldPosition], new[newPosition])
                }

                override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean =
                    binderFor(old[oldPosition]).sameContents(old[oldPosition], new[newPosition])
            })
            field = new
            diff.dispatchUpdatesTo(this)
        }

    fun setItems(list: List<Any>) {
        items = list
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = binders.indexOf(binderFor(items[position]))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        binders[viewType].createViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val binderHolder = holder as BinderViewHolder
        binderHolder.viewBinder.bind(binderHolder.holderBinder, items[position])
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        (holder as? BinderViewHolder)?.holderBinder?.attached()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as? BinderViewHolder)?.holderBinder?.detached()
    }

    private fun binderFor(item: Any): ViewBinder<*, *> =
        binders.firstOrNull { it.isForViewType(item) }
            ?: throw IllegalStateException("No ViewBinder accepts ${item.javaClass.name}")
}

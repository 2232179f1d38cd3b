// Stand-in for the Rekukler library (com.rerekt.rekukler), which the Maven registry does not serve:
// HolderBinder, the per-row scope of a ViewBinder's block, with the members droid's list delegates
// call. Written from those callers.
package com.rerekt.rekukler

import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * One row of a [MultiBindingAdapter]. The [ViewBinder]'s block runs on it at every bind and
 * registers what the row does; [bindView] fills the views with the bound item.
 */
class HolderBinder<T, VB : ViewBinding> internal constructor(internal val binding: VB) {

    internal lateinit var viewHolder: RecyclerView.ViewHolder

    private var bindBlock: (VB.(T) -> Unit)? = null
    private var attachBlock: (VB.() -> Unit)? = null
    private var detachBlock: (VB.() -> Unit)? = null
    private var isAttached = false

    /** The row's root view. */
    val itemView: View
        get() = binding.root

    /** The row's position in the adapter, or [RecyclerView.NO_POSITION] while it has none. */
    @Suppress("DEPRECATION")
    val position: Int
        get() = viewHolder.adapterPosition

    /** Sets what fills the views for each bound item. */
    fun bindView(block: VB.(T) -> Unit) {
        bindBlock = block
    }

    /** Sets what fills the views for each bound item, with the binding as a plain parameter. */
    @JvmName("bindViewWithBindingParameter")
    fun bindView(block: (VB, T) -> Any?) {
        bindBlock = { item -> block(this, item) }
    }

    /** Runs [block] each time the row is attached to the window. */
    fun onAttachedToWindow(block: VB.() -> Unit) {
        attachBlock = block
    }

    /** Runs [block] each time the row is detached from the window. */
    fun onDetachedFromWindow(block: VB.() -> Unit) {
        detachBlock = block
    }

    fun setOnClickListener(listener: (View) -> Unit) {
        itemView.setOnClickListener(listener)
    }

    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String =
        if (formatArgs.isEmpty()) itemView.context.getString(resId)
        else itemView.context.getString(resId, *formatArgs)

    fun getColor(@ColorRes resId: Int): Int = ContextCompat.getColor(itemView.context, resId)

    /**
     * Runs the holder block for [item], then the bind block. A row rebound while attached is
     * detached and attached again around it, so attach work always belongs to the current item.
     */
    internal fun bind(item: T, holderBlock: HolderBinder<T, VB>.(T) -> Unit) {
        val wasAttached = isAttached
        if (wasAttached) detached()
        bindBlock = null
        attachBlock = null
        detachBlock = null
        holderBlock(item)
        bindBlock?.invoke(binding, item)
        if (wasAttached) attached()
    }

    internal fun attached() {
        isAttached = true
        attachBlock?.invoke(binding)
    }

    internal fun detached() {
        isAttached = false
        detachBlock?.invoke(binding)
    }
}

/** The RecyclerView holder of one row, keeping the binder that created it. */
internal class BinderViewHolder(
    val viewBinder: ViewBinder<*, *>,
    val holderBinder: HolderBinder<*, *>
) : RecyclerView.ViewHolder(holderBinder.itemView) {
    init {
        holderBinder.viewHolder = this
    }
}

// Stand-in for the Rekukler library (com.rerekt.rekukler), which the Maven registry does not serve:
// ViewBinder, the row type of a MultiBindingAdapter, with the constructor forms and the viewBinder
// builder that droid's list delegates call. Written from those callers.
package com.rerekt.rekukler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding

/**
 * One row type of a [MultiBindingAdapter]: the layout to inflate, how to wrap it in its binding,
 * which items it shows and how DiffUtil compares them.
 *
 * [holderBinder] runs on every bind with the item being bound, on the row's [HolderBinder]; it
 * registers the row's callbacks ([HolderBinder.bindView], attach and detach), and the
 * [HolderBinder.bindView] block then fills the views.
 */
class ViewBinder<T, VB : ViewBinding>(
    @LayoutRes val layoutRes: Int,
    val viewBinding: (View) -> VB,
    val isForViewType: (Any) -> Boolean,
    val areItemsTheSame: (T, T) -> Boolean,
    val areContentsTheSame: (T, T) -> Boolean,
    val holderBinder: HolderBinder<T, VB>.(T) -> Unit
) {

    internal fun createViewHolder(parent: ViewGroup): BinderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return BinderViewHolder(this, HolderBinder<T, VB>(viewBinding(view)))
    }

    @Suppress("UNCHECKED_CAST")
    internal fun bind(holder: HolderBinder<*, *>, item: Any) {
        (holder as HolderBinder<T, VB>).bind(item as T, holderBinder)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun sameItems(old: Any, new: Any): Boolean = areItemsTheSame(old as T, new as T)

    @Suppress("UNCHECKED_CAST")
    internal fun sameContents(old: Any, new: Any): Boolean = areContentsTheSame(old as T, new as T)
}

/**
 * The form whose holder block takes the holder and the item as plain parameters.
 */
@JvmName("viewBinderWithHolderParameter")
fun <T, VB : ViewBinding> ViewBinder(
    @LayoutRes layoutRes: Int,
    viewBinding: (View) -> VB,
    isForViewType: (Any) -> Boolean,
    areItemsTheSame: (T, T) -> Boolean,
    areContentsTheSame: (T, T) -> Boolean,
    holderBinder: (HolderBinder<T, VB>, T) -> Any?
): ViewBinder<T, VB> = ViewBinder(
    layoutRes, viewBinding, isForViewType, areItemsTheSame, areContentsTheSame,
    fun HolderBinder<T, VB>.(item: T) { holderBinder(this, item) }
)

/**
 * The form that names the type check isHolderOfThisType and the holder block bind.
 */
@JvmName("viewBinderWithTypeCheckLast")
fun <T, VB : ViewBinding> ViewBinder(
    @LayoutRes layoutRes: Int,
    viewBinding: (View) -> VB,
    areItemsTheSame: (T, T) -> Boolean,
    areContentsTheSame: (T, T) -> Boolean,
    isHolderOfThisType: (Any) -> Boolean,
    bind: HolderBinder<T, VB>.(T) -> Unit
): ViewBinder<T, VB> =
    ViewBinder(layoutRes, viewBinding, isHolderOfThisType, areItemsTheSame, areContentsTheSame, bind)

/**
 * The form with the binding factory first (type) and checker names.
 */
@JvmName("viewBinderWithCheckers")
fun <T, VB : ViewBinding> ViewBinder(
    type: (View) -> VB,
    @LayoutRes layoutId: Int,
    typeChecker: (Any) -> Boolean,
    sameItemChecker: (T, T) -> Boolean,
    detailsChecker: (T, T) -> Boolean,
    viewBinderHelper: HolderBinder<T, VB>.(T) -> Unit
): ViewBinder<T, VB> =
    ViewBinder(layoutId, type, typeChecker, sameItemChecker, detailsChecker, viewBinderHelper)

/**
 * Builds a [ViewBinder] for items of type [T]. Items and contents are compared with equals unless
 * given.
 */
inline fun <reified T : Any, VB : ViewBinding> viewBinder(
    @LayoutRes layoutRes: Int,
    noinline binder: (View) -> VB,
    noinline areItemsSame: (T, T) -> Boolean = { old, new -> old == new },
    noinline areContentsSame: (T, T) -> Boolean = { old, new -> old == new },
    noinline block: HolderBinder<T, VB>.(T) -> Unit
): ViewBinder<T, VB> =
    ViewBinder(layoutRes, binder, { item: Any -> item is T }, areItemsSame, areContentsSame, block)

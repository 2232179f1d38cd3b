/*
 * Binds one BookItemNetwork into an ItemBookBinding row. It first sets the row's horizontal
 * padding from withPadding, then passes the item, the holder and all four callbacks to bindBook on
 * the binding.
 */
package ru.elretix.droid.shared.list_delegates

import com.rerekt.rekukler.HolderBinder
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.databinding.ItemBookBinding
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.utils.getDp

internal class BookItemViewBinder(
    private val withPadding: Boolean,
    private val viewBinder: HolderBinder<BookItemNetwork, ItemBookBinding>,
    private val onBookClicked: (BookItemNetwork) -> Unit,
    private val onActionClicked: (BookItemNetwork) -> Unit,
    private val onLikeClicked: (Int, Constants.TargetType) -> Unit,
    private val onMoreClick: (BookItemNetwork) -> Unit
) : (ItemBookBinding, BookItemNetwork) -> Unit {
    override fun invoke(view: ItemBookBinding, it: BookItemNetwork) {
        // Both branches set padding, so a row that is bound again never keeps padding left from an
        // earlier bind.
        if (withPadding) {
            view.root.setPadding(getDp(20), 0, getDp(20), 0)
        } else {
            view.root.setPadding(0, 0, 0, 0)
        }

        view.bindBook(
            it,
            viewBinder,
            onBookClicked,
            onActionClicked,
            onLikeClicked,
            onMoreClick,
        )
    }
}

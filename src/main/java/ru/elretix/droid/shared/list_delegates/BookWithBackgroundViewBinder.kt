/*
 * Binds a BookItemNetwork into a row with a background by passing the item, the holder and the
 * callbacks to bindBook on the nested bookLayout. Unlike BookItemViewBinder, it sets no padding,
 * so the row keeps whatever padding its layout defines.
 */
package ru.elretix.droid.shared.list_delegates

import com.rerekt.rekukler.HolderBinder
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.databinding.ItemBookWithBackgroundBinding
import ru.elretix.droid.shared.entity.BookItemNetwork

internal class BookWithBackgroundViewBinder(
    private val viewBinder: HolderBinder<BookItemNetwork, ItemBookWithBackgroundBinding>,
    private val onBookClicked: (BookItemNetwork) -> Unit,
    private val onActionClicked: (BookItemNetwork) -> Unit,
    private val onLikeClicked: (Int, Constants.TargetType) -> Unit,
    private val onMoreClick: (BookItemNetwork) -> Unit
) : (ItemBookWithBackgroundBinding, BookItemNetwork) -> Unit {
    override fun invoke(view: ItemBookWithBackgroundBinding, it: BookItemNetwork) {
        view.bookLayout.bindBook(
            it,
            viewBinder,
            onBookClicked,
            onActionClicked,
            onLikeClicked,
            onMoreClick,
        )
    }
}

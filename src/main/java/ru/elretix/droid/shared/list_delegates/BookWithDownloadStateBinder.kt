/*
 * Fills a book list row that also has download controls. It first applies the shared book binding
 * with the click, action, like and more callbacks, then shows the download frame. Last, it passes
 * the book id and the current download state, with the download and delete callbacks, to the
 * download-state setup.
 */
package ru.elretix.droid.shared.list_delegates

import androidx.core.view.isVisible

import com.rerekt.rekukler.HolderBinder

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.databinding.ItemBookBinding
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.BookItemWithState

internal class BookWithDownloadStateBinder(
    private val viewBinder: HolderBinder<BookItemWithState, ItemBookBinding>,
    private val onBookClicked: (BookItemNetwork) -> Unit,
    private val onActionClicked: (BookItemNetwork) -> Unit,
    private val onLikeClicked: (Int, Constants.TargetType) -> Unit,
    private val onMoreClick: (BookItemNetwork) -> Unit,
    private val onDownloadClick: (Int) -> Unit,
    private val onDeleteDownloadClick: (Int) -> Unit
) : (ItemBookBinding, BookItemWithState) -> Unit {
    override fun invoke(binding: ItemBookBinding, item: BookItemWithState) {
        with(binding) {
            binding.bindBook(item.item, viewBinder, onBookClicked, onActionClicked, onLikeClicked, onMoreClick)

            // The frame is set visible on every bind here, whatever the state carried by the item.
            flDownload.isVisible = true

            binding.initDownloadState(
                item.item.bookId, item.state, onDownloadClick, onDeleteDownloadClick
            )
        }
    }
}

/*
 * Fills a progress row from a BookProgressPresentation. A click sends bookId and type to
 * onBookClicked, the image loads from imageUrl, and both the bar and the percent text show
 * progressPercent.
 */
package ru.elretix.droid.shared.list_delegates

import com.rerekt.rekukler.HolderBinder
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemBookProgressBinding
import ru.elretix.droid.shared.entity.BookProgressPresentation
import ru.elretix.droid.shared.utils.load

internal class BookProgressViewBinder(
    private val viewBinder: HolderBinder<BookProgressPresentation, ItemBookProgressBinding>,
    private val onBookClicked: (Int, Constants.TargetType) -> Unit,
) : (ItemBookProgressBinding, BookProgressPresentation) -> Unit {
    override fun invoke(view: ItemBookProgressBinding, it: BookProgressPresentation) {
        // The listener is set again on each bind, so it captures the current item rather than one
        // shown earlier.
        viewBinder.setOnClickListener { _ -> onBookClicked(it.bookId, it.type) }

        view.ivBook.load(it.imageUrl)
        view.pbBook.setProgress(it.progressPercent)
        view.tvPercent.text =
            viewBinder.getString(R.string.percent, it.progressPercent.toString())
    }
}

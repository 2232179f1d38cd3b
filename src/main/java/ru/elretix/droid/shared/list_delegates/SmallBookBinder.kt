/*
 * Fills one small book row from a BookItemNetwork: the like icon by liked state, the cover, the
 * title, comma-joined authors, the rating and the audio and text badges. It also wires the like
 * button and the whole-row click to the callbacks passed in.
 */
package ru.elretix.droid.shared.list_delegates

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.rerekt.rekukler.HolderBinder
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemSmallBookBinding
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.utils.load

internal class SmallBookBinder(
    private val binder: HolderBinder<BookItemNetwork, ItemSmallBookBinding>,
    private val onLikeClicked: (Int, Constants.TargetType) -> Unit,
    private val onClick: (bookId: Int, title: String, type: Constants.TargetType) -> Unit
) : (ItemSmallBookBinding, BookItemNetwork) -> Unit {


    override fun invoke(binding: ItemSmallBookBinding, book: BookItemNetwork) = with(binding) {
        btnLike.setImageResource(
            when {
                book.isLiked -> R.drawable.ic_heart_dark_active
                else -> R.drawable.ic_heart_dark_inactive
            }
        )
        // The lambda captures this book, so each bind replaces the listener and a reused holder
        // never reports the previous book.
        btnLike.setOnClickListener {
            onLikeClicked(book.bookId, book.type)
        }
        // The row click is registered through the holder binder, not on a view of the binding, and
        // it forwards the book's id, title and type.
        binder.setOnClickListener(SmallBookClickAction(onClick, book))

        ivBook.load(book.imageUrl)
        tvName.text = book.title
        // joinToString separates names with ", " by default. An empty author list gives an empty
        // string.
        tvAuthorName.text = book.authors.joinToString(transform = SmallBookAuthorName)
        // Keeps its space in the layout when there is no rating
        tvRating.isInvisible = book.ratingText.isNullOrBlank()
        tvRating.text = book.ratingText

        tvAudio.isVisible = book.hasAudio
        tvText.isVisible = book.hasText
    }

}

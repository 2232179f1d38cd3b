/*
 * Decides what happens when a book item is chosen. Unavailable items and e-books open the book
 * screen with startAction set. Available audiobooks are loaded into the player and started. Null
 * input and other types do nothing.
 */
package ru.elretix.droid.dashboard.utils

import com.github.terrakok.cicerone.Router
import ru.elretix.droid.dashboard.player.utils.PlayerInteractor
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.Screens
import ru.elretix.droid.shared.entity.BookItemNetwork

class BookActionDelegate(
    private val playerInteractor: PlayerInteractor,
    private val router: Router,
    private val screens: Screens
) {

    suspend operator fun invoke(book: BookItemNetwork?) {
        if (book == null) return

        // Availability is checked before type, so an unavailable audiobook opens its screen
        // instead of playing.
        if (book.isAvailable.not()) {
            navigateToBook(book)
            return
        }

        when (book.type) {
            Constants.TargetType.Book -> navigateToBook(book)

            Constants.TargetType.Audiobook -> {
                // The player is prepared with this book's id first, and playback starts after that
                // call returns.
                playerInteractor.prepare(book.bookId)
                playerInteractor.play()
            }

            else -> return
        }
    }

    private fun navigateToBook(book: BookItemNetwork) {
        router.navigateTo(
            screens.book(
                id = book.bookId,
                startAction = true,
                targetType = book.type
            )
        )
    }
}

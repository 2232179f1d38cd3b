/*
 * Loads the books found for a tag and keeps their like flags in step, as an update function and a
 * command handler passed to ViewModelFeature. A message changes State and may emit a Cmd. The
 * handler runs the repository call for that Cmd and turns the result into a follow-up message or
 * an error effect. GetBooks is passed as the initial message set, and each value of
 * favoritesChangedFlow is mapped to LikesChanged.
 */
package ru.elretix.droid.dashboard.tag_books

import kotlinx.coroutines.flow.map
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.entity.changeLikeStateById
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.Changes

class TagBooksFeature(
    tag: String,
    changes: Changes,
    booksRepository: BooksRepository,
    errorHandler: ErrorHandler,
) : ViewModelFeature<TagBooksFeature.State, TagBooksFeature.Cmd, TagBooksFeature.Msg, Any>(
    State(),
    setOf(Msg.GetBooks),
    { msg, state ->
        when (msg) {
            // Clears any earlier error, so a retry hides the error view while it loads.
            Msg.GetBooks -> Update(state.copy(isLoading = true, isErrorVisible = false), Cmd.GetBooks)
            Msg.GetBooksFailure -> Update(state.copy(isLoading = false, isErrorVisible = true))
            is Msg.SetBooks -> Update(state.copy(isLoading = false, books = msg.books))
            is Msg.OnLikeClick -> {
                // Finds the clicked book by both id and type. If no book matches, an empty Update
                // is returned and no command is sent. Otherwise the flag is flipped in state
                // before the request, and the command carries the flag as it was before the click.
                val book = state.books.firstOrNull { it.match(msg.bookId, msg.type) }
                if (book == null)
                    Update()
                else
                    Update(
                        state.copy(
                            books = state.books.changeLikeStateById(
                                FavoriteBookDTO(
                                    book.bookId,
                                    !book.isLiked,
                                    book.type
                                )
                            )
                        ),
                        Cmd.OnLike(msg.bookId, book.isLiked, book.type)
                    )
            }
            is Msg.LikesChanged -> Update(state.copy(books = state.books.changeLikeStateById(msg.favoriteBookDTO)))
        }
    },
    { cmd ->
        when (cmd) {
            // A search failure becomes GetBooksFailure, which shows the error view. A like failure
            // goes only to errorHandler and leaves the flipped flag in state.
            Cmd.GetBooks -> runCatching { booksRepository.search(tag) }.fold(
                onSuccess = { SideEffect(Msg.SetBooks(it)) },
                onFailure = { SideEffect(Msg.GetBooksFailure) })
            is Cmd.OnLike ->
                runCatching { booksRepository.favoriteBook(cmd.bookId, cmd.isNowFavorite, cmd.type) }
                    .fold(
                        onSuccess = { SideEffect() },
                        onFailure = { SideEffect(null, errorHandler.proceed(it)) })

        }
    },
    setOf(changes.favoritesChangedFlow.map { Msg.LikesChanged(it) })
) {

    // isLoading starts true, so the first render shows loading before GetBooks runs.
    data class State(
        val isLoading: Boolean = true,
        val isErrorVisible: Boolean = false,
        val books: List<BookItemNetwork> = emptyList()
    )

    sealed class Cmd {
        object GetBooks : Cmd()
        data class OnLike(
            val bookId: Int,
            val isNowFavorite: Boolean,
            val type: Constants.TargetType
        ) : Cmd()
    }

    sealed class Msg {
        object GetBooks : Msg()
        data class SetBooks(val books: List<BookItemNetwork>) : Msg()
        object GetBooksFailure : Msg()
        data class LikesChanged(val favoriteBookDTO: FavoriteBookDTO) : Msg()
        /**
         * The type is needed alongside bookId to pick out the book.
         */
        data class OnLikeClick(val bookId: Int, val type: Constants.TargetType) : Msg()
    }

}

/*
 * Runs a paged, searchable book list with like toggling, built as an Elm-style feature. UI
 * messages and the paginator's state and error flows all pass through the reducer, which returns a
 * new State and an optional command. The bootstrapper copies every paginator state into State. A
 * query change is written into the shared filter container before a refresh is requested. A like
 * is applied to the list at once, and then the command handler calls the repository, turning any
 * failure into Failure news.
 */
package ru.elretix.droid.dashboard.showcase.list

import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.map
import ru.elretix.droid.dashboard.group.filters.GroupFilterContainer
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.entity.changeLikeStateById
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class BooksListFeature(
    private val paginator: Paginator<BookItemNetwork>,
    errorHandler: ErrorHandler,
    booksRepository: BooksRepository,
    groupFilterContainer: GroupFilterContainer,
) : ViewModelFeature<BooksListFeature.State, BooksListFeature.Cmd, BooksListFeature.Msg, BooksListFeature.News>(
    initialState = State(),
    reducer = { msg, state ->
        when (msg) {
            is Msg.SetPaginatorState -> Update(
                state.copy(
                    books = msg.paginatorState.list,
                    isNewPageLoading = msg.paginatorState is Paginator.State.NewPageProgress,
                    isEmptyLoading = msg.paginatorState is Paginator.State.EmptyProgress,
                    isErrorVisible = msg.paginatorState is Paginator.State.PageError && msg.paginatorState.list.isEmpty()
                )
            )
            is Msg.SetError -> Update(cmd = Cmd.SetError(msg.throwable))
            // Only forwards the request to the paginator; the books and loading flags change
            // later, when its state flow emits SetPaginatorState.
            Msg.LoadMore -> {
                paginator.accept(Paginator.Wish.LoadMore())
                Update()
            }
            is Msg.OnLikeClick -> {
                // A book is matched on both id and type; if none matches, the click changes
                // nothing.
                val networkBook = state.books.firstOrNull { it.match(msg.bookId, msg.type) }
                if (networkBook != null) {
                    // The list shows the flipped like at once, but the command carries the value
                    // from before the click. For example, a liked book is shown unliked while
                    // OnLike is sent with isNowFavorite = true.
                    Update(
                        state.copy(
                            books = state.books::changeLikeStateById.invoke(FavoriteBookDTO(networkBook.bookId, !networkBook.isLiked, networkBook.type))
                        ),
                        Cmd.OnLike(msg.bookId, networkBook.isLiked, networkBook.type)
                    )

                } else {
                    Update()
                }
            }
            is Msg.OnQueryChanged -> {
                // The container is updated before Refresh is requested; the query kept in State
                // only mirrors the typed text.
                groupFilterContainer.query = msg.query
                paginator.accept(Paginator.Wish.Refresh())
                Update(
                    state.copy(
                        query = msg.query
                    )
                )
            }
        }
    },
    commandHandler = { cmd ->
        when (cmd) {
            is Cmd.SetError -> SideEffect(news = News.Failure(errorHandler.proceed(cmd.throwable)))
            is Cmd.OnLike -> try {
                // On a throw, only Failure news is emitted; the list keeps the toggled like.
                booksRepository.favoriteBook(cmd.bookId, cmd.isNowFavorite, cmd.type)
                SideEffect()
            } catch (t: Throwable) {
                SideEffect(news = News.Failure(errorHandler.proceed(t)))
            }
        }
    },
    bootstrapper = setOf(
        paginator.state.map { Msg.SetPaginatorState(it) },
        paginator.error.map { Msg.SetError(it) }
    )
) {

    // isEmptyLoading starts true, so the first render shows empty-list progress before any
    // paginator state arrives. isErrorVisible becomes true only for a page error on an empty list.
    data class State(
        val books: List<BookItemNetwork> = emptyList(),
        val isNewPageLoading: Boolean = false,
        val isEmptyLoading: Boolean = true,
        val isErrorVisible: Boolean = false,
        val query: String = "",
    )

    sealed class Cmd {
        data class SetError(val throwable: Throwable) : Cmd()
        data class OnLike(val bookId: Int, val isNowFavorite: Boolean, val type: Constants.TargetType): Cmd()
    }

    sealed class Msg {
        object LoadMore : Msg()
        data class OnLikeClick(val bookId: Int, val type: Constants.TargetType) : Msg()
        data class OnQueryChanged(val query: String): Msg()
        data class SetPaginatorState(val paginatorState: Paginator.State<BookItemNetwork>) : Msg()
        data class SetError(val throwable: Throwable) : Msg()
    }

    sealed class News {
        data class Failure(val message: String) : News()
    }

    // Cancels the paginator's context before the base cleanup, which stops its loading once the
    // feature is gone.
    override fun onCleared() {
        paginator.coroutineContext.cancel()
        super.onCleared()
    }
}

/*
 * Drives a paginated book list screen as an Elm-style feature. Paginator state and errors arrive
 * as messages through the bootstrapper flows, and the reducer maps them into screen state. User
 * messages either send wishes to the paginator or emit commands. Filter and query changes are
 * written to the shared request container before a refresh is requested. Like commands call the
 * repository and turn failures into news, and the paginator's coroutine context is cancelled when
 * the view model is cleared.
 */
package ru.elretix.droid.dashboard.books_by_request

import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.map

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.entity.Filter
import ru.elretix.droid.shared.entity.changeLikeStateById
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

/**
 * Every paging update reads the title from filterContainer, so the shown title follows the
 * container rather than earlier State values.
 */
class BooksByRequestFeature(
    booksRepository: BooksRepository,
    errorHandler: ErrorHandler,
    private val paginator: Paginator<BookItemNetwork>,
    filterContainer: RequestBooksContainer,
) : ViewModelFeature<BooksByRequestFeature.State, BooksByRequestFeature.Cmd, BooksByRequestFeature.Msg, BooksByRequestFeature.News>(
    initialState = State(),
    reducer = { event, state ->
        when (event) {
            is Msg.SetError -> Update(cmd = Cmd.SetError(event.throwable))
            is Msg.LoadMore -> {
                // LoadMore only forwards a wish to the paginator. The resulting list and flags
                // come back later as SetPagingState from the bootstrapper flow.
                paginator.accept(Paginator.Wish.LoadMore())
                Update()
            }
            is Msg.SetPagingState -> Update(
                state = state.copy(
                    isLoading = event.state is Paginator.State.EmptyProgress || event.state is Paginator.State.RefreshProgress,
                    isErrorVisible = event.state is Paginator.State.PageError && event.state.list.isEmpty(),
                    isNewPageLoading = event.state is Paginator.State.NewPageProgress,
                    isEmpty = event.state is Paginator.State.Empty,
                    books = event.state.list,
                    title = filterContainer.title
                )
            )
            is Msg.OnLikeClick -> {
                // Likes toggle optimistically: the matched book's isLiked is flipped in state at
                // once, while the command carries the old value. For example, a book with
                // isLiked=false shows true, and OnLike gets isNowFavorite=false. If no book
                // matches both id and type, nothing changes.
                state.books.find { it.match(event.bookId, event.type) }?.let {
                    Update(
                        state = state.copy(
                            books = state.books.changeLikeStateById(
                                FavoriteBookDTO(
                                    id = it.bookId,
                                    isLiked = !it.isLiked,
                                    type = it.type
                                )
                            )
                        ),
                        cmd = Cmd.OnLike(
                            bookId = event.bookId,
                            isNowFavorite = it.isLiked,
                            type = it.type
                        )
                    )
                } ?: Update()
            }
            is Msg.OnFiltersSelected -> {
                // The container is written before the Refresh wish is sent, so anything reading it
                // during that refresh gets the new filters.
                filterContainer.filters = event.filters
                paginator.accept(Paginator.Wish.Refresh())
                Update(
                    state = state.copy(filters = event.filters)
                )
            }
            is Msg.OnQueryChanged -> {
                // Same order as for filters: the container gets the query first, then the
                // paginator is asked to refresh.
                filterContainer.query = event.query
                paginator.accept(Paginator.Wish.Refresh())
                Update(
                    state = state.copy(query = event.query)
                )
            }
        }
    },
    commandHandler = { cmd ->
        when (cmd) {
            is Cmd.SetError -> SideEffect(null, News.Failure(message = errorHandler.proceed(cmd.throwable)))
            is Cmd.OnLike -> runCatching {
                // runCatching turns a thrown repository error into Failure news with the
                // errorHandler's message. Success yields an empty side effect.
                booksRepository.favoriteBook(
                    id = cmd.bookId,
                    isNowFavorite = cmd.isNowFavorite,
                    type = cmd.type
                )
            }.fold(
                onSuccess = { SideEffect() },
                onFailure = { t -> SideEffect(null, News.Failure(message = errorHandler.proceed(t))) }
            )
        }
    },
    bootstrapper =
        setOf(
            paginator.state.map { state -> Msg.SetPagingState(state = state) },
            paginator.error.map { error -> Msg.SetError(throwable = error) }
        )
) {

    // State is rebuilt from each paging state. isErrorVisible is true only for a page error with
    // an empty list, so an error after books have loaded keeps them on screen.
    data class State(
        val isLoading: Boolean = true,
        val isErrorVisible: Boolean = false,
        val isNewPageLoading: Boolean = false,
        val isEmpty: Boolean = false,
        val books: List<BookItemNetwork> = emptyList(),
        val query: String = "",
        val title: String? = null,
        val filters: List<Filter> = emptyList()
    )

    // SetPagingState and SetError come from the bootstrapper flows, and the other messages come
    // from the UI.
    sealed class Msg {
        data class SetError(val throwable: Throwable) : Msg()
        object LoadMore : Msg()
        data class SetPagingState(val state: Paginator.State<BookItemNetwork>) : Msg()
        data class OnLikeClick(val bookId: Int, val type: Constants.TargetType) : Msg()
        data class OnFiltersSelected(val filters: List<Filter>) : Msg()
        data class OnQueryChanged(val query: String) : Msg()
    }

    // Failure news carries one-off messages, produced both by SetError and by failed like
    // requests.
    sealed class News {
        data class Failure(val message: String) : News()
    }

    sealed class Cmd {
        data class SetError(val throwable: Throwable) : Cmd()
        /**
         * isNowFavorite holds the book's like state from before the click, not the toggled one.
         */
        data class OnLike(
            val bookId: Int,
            val isNowFavorite: Boolean,
            val type: Constants.TargetType
        ) : Cmd()
    }


    // Cancelling the paginator's context before base cleanup ends coroutines running in its scope
    // along with the view model.
    override fun onCleared() {
        paginator.coroutineContext.cancel()
        super.onCleared()
    }
}

/*
 * Runs a paged, searchable list of selections and books with like toggling, in an Elm-style loop.
 * The paginator's state and error flows become messages in the bootstrapper. The reducer turns
 * each message into a new State and an optional command. The command handler calls the repository
 * or the error handler and reports failures as Failure news. Clearing the view model cancels the
 * paginator's coroutine context.
 */
package ru.elretix.droid.dashboard.catalog.genre_childs

import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.map
import ru.elretix.droid.dashboard.catalog.SearchContainer
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.entity.SelectionWithItems
import ru.elretix.droid.shared.entity.changeLikeStateById
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class GenreChildsFeature(
    private val paginator: Paginator<Any>,
    errorHandler: ErrorHandler,
    booksRepository: BooksRepository,
    searchContainer: SearchContainer,
) : ViewModelFeature<GenreChildsFeature.State, GenreChildsFeature.Cmd,
    GenreChildsFeature.Msg, GenreChildsFeature.News>(
    initialState = State(),
    commandHandler = { cmd ->
        when (cmd) {
            is Cmd.SetError -> SideEffect(
                news = News.Failure(errorHandler.proceed(cmd.throwable))
            )
            is Cmd.OnLike -> {
                // runCatching turns a failed favorite call into Failure news instead of throwing,
                // and a successful call produces an empty side effect.
                val result = runCatching {
                    booksRepository.favoriteBook(
                        cmd.bookId,
                        cmd.isNowFavorite,
                        cmd.type
                    )
                }
                if (result.exceptionOrNull() != null) SideEffect(
                    news = News.Failure(
                        errorHandler.proceed(result.exceptionOrNull()!!)
                    )
                ) else SideEffect()
            }
        }
    },
    reducer = { msg, state ->
        when (msg) {
            is Msg.SetPagingState -> {
                // A refresh counts as empty loading like EmptyProgress. The full-screen error
                // shows only when a page error leaves the list empty, so an error while items are
                // loaded keeps them visible.
                val isNewPageLoading = msg.state is Paginator.State.NewPageProgress
                val newState = state.copy(
                    isEmptyLoading = (msg.state is Paginator.State.EmptyProgress ||
                            msg.state is Paginator.State.RefreshProgress),
                    isErrorVisible = msg.state is Paginator.State.PageError &&
                            msg.state.list.isEmpty(),
                    isNewPageLoading = isNewPageLoading,
                    items = if (msg.state is Paginator.State.RefreshProgress) {
                        // Keeps the old items during a refresh so the list does not blank while it
                        // reloads.
                        state.items
                    } else {
                        msg.state.list
                    }
                )
                Update(state = newState)
            }
            is Msg.SetError -> Update(cmd = Cmd.SetError(msg.throwable))
            is Msg.LoadMore -> {
                // The loaded page comes back later as SetPagingState through the bootstrapper, so
                // this update changes nothing itself.
                paginator.accept(Paginator.Wish.LoadMore())
                Update()
            }
            is Msg.OnLikeClick -> {
                // Books are looked up both inside selections and at the top level. Selection items
                // come first, so a book present in both places is read from its selection.
                val selections = state.items.filterIsInstance<SelectionWithItems>()
                val mapped = selections.flatMap { it.items }

                val network = mapped + state.items.filterIsInstance<BookItemNetwork>()
                val item = network.firstOrNull { it.match(msg.bookId, msg.type) }
                // A click on a book that is no longer in the list changes nothing and sends no
                // command.
                if (item == null) Update() else {
                    // Flips the like state at once in every selection and top-level item, before
                    // the repository call.
                    val newState = state.copy(
                        items = state.items.map { it2 ->
                            when (it2) {
                                is SelectionWithItems -> it2.copy(items = it2.items.changeLikeStateById(
                                    FavoriteBookDTO(id = item.bookId, isLiked = !item.isLiked, type = item.type))
                                )
                                is BookItemNetwork -> it2.changeLikeStateById(
                                    FavoriteBookDTO(id = item.bookId, isLiked = !item.isLiked, type = item.type)
                                )
                                else -> it2
                            }
                        }
                    )
                    // isNowFavorite carries the state before the click. For example, clicking a
                    // liked book shows it unliked and sends true.
                    Update(
                        state = newState, cmd = Cmd.OnLike(
                            bookId = msg.bookId,
                            isNowFavorite = item.isLiked,
                            type = item.type,
                        )
                    )
                }

            }
            is Msg.OnSearch -> {
                // The query must be stored before the refresh is requested, so the reload can read
                // it from the shared container.
                searchContainer.query = msg.query
                paginator.accept(Paginator.Wish.Refresh())
                Update()
            }
        }
    },
    bootstrapper = setOf(
        paginator.state.map { Msg.SetPagingState(it) },
        paginator.error.map { Msg.SetError(it) },
    )
) {
    // isEmptyLoading starts true so the screen shows loading until the paginator emits its first
    // state.
    data class State(
        val isEmptyLoading: Boolean = true,
        val isErrorVisible: Boolean = false,
        val isNewPageLoading: Boolean = false,
        val items: List<Any> = emptyList(),
        val query: String = "",
    )

    sealed class Msg {
        object LoadMore : Msg()
        data class SetPagingState(val state: Paginator.State<Any>) : Msg()
        data class SetError(val throwable: Throwable) : Msg()
        data class OnLikeClick(
            val bookId: Int,
            val type: Constants.TargetType,
        ) : Msg()

        data class OnSearch(val query: String) : Msg()
    }

    sealed class Cmd {
        data class SetError(val throwable: Throwable) : Cmd()
        /**
         * isNowFavorite is the book's like state before the user's click.
         */
        data class OnLike(val bookId: Int, val isNowFavorite: Boolean, val type: Constants.TargetType) : Cmd()
    }

    sealed class News {
        data class Failure(val message: String) : News()
    }

    override fun onCleared() {
        // Cancelling the paginator's context stops its pending loads when the screen goes away.
        paginator.coroutineContext.cancel()
        super.onCleared()
    }
}

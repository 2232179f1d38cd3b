/*
 * Turns each My Books screen message and the current state into an Update that holds a new state
 * and, when needed, a command for the effect layer to run. Lists for most book types are requested
 * with GetBooksByType or RefreshBooksByType and come back through SetBooks. The recommended list
 * is driven by the shared paginator instead, whose state arrives as
 * SetRecommendedBooksPagingState. Most list rebuilds go through fillWithStates with the stored
 * download states, so like and download changes keep each item paired with its download status.
 */
package ru.elretix.droid.dashboard.my_books

import kotlinx.coroutines.CoroutineScope
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.BookItemWithState
import ru.elretix.droid.shared.entity.BookType
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.entity.changeLikeStateById
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.ui.base.elm.Update

/**
 * Besides returning the Update, this function pushes Refresh or LoadMore wishes into the
 * recommended paginator directly, as a side effect.
 */
internal suspend fun myBooksFeatureUpdate(
    scope: CoroutineScope,
    msg: MyBooksFeature.Msg,
    state: MyBooksFeature.State,
    recommendedBooksPaginator: Paginator<BookItemNetwork>,
    prefs: Prefs
): Update<MyBooksFeature.State, MyBooksFeature.Cmd> = when (msg) {
    is MyBooksFeature.Msg.SilentRefresh -> {
        // Only a command is issued and no flags change, so no loading or refreshing indicator is
        // switched on.
        Update(
            cmd = MyBooksFeature.Cmd.RefreshBooksByType(type = state.selectedBooksType)
        )
    }

    is MyBooksFeature.Msg.OnSelectBookType -> {
        // Reselecting the current tab while it already shows items does nothing. An empty list
        // falls through to the branches below and loads again.
        if (state.selectedBooksType == msg.bookType && state.books.isNotEmpty()) {
            Update()
        } else if (msg.bookType == BookType.RECOMMENDED) {
            // No command is sent for the recommended tab; the state mirrors what the paginator
            // already holds. For example, a NewPageProgress state with 20 items shows those 20
            // books, with isNewRecommendedBooksLoading true and isLoading false.
            val paginatorState = recommendedBooksPaginator.state.value
            Update(
                state = state.copy(
                    isLoading = paginatorState is Paginator.State.EmptyProgress,
                    isRefreshing = paginatorState is Paginator.State.RefreshProgress,
                    isNewRecommendedBooksLoading = paginatorState is Paginator.State.NewPageProgress,
                    selectedBooksType = msg.bookType,
                    isEmpty = paginatorState is Paginator.State.Empty || (paginatorState is Paginator.State.PageError && paginatorState.data.isEmpty()),
                    books = MyBooksFeature.fillWithStates(paginatorState.list, state.downloadStates)
                )
            )
        } else {
            // Other types clear the list and fetch it again. DOWNLOADED does not turn on
            // isLoading.
            Update(
                state = state.copy(
                    isLoading = msg.bookType != BookType.DOWNLOADED,
                    selectedBooksType = msg.bookType,
                    isEmpty = false,
                    books = emptyList<BookItemWithState>()
                ),
                cmd = MyBooksFeature.Cmd.GetBooksByType(type = msg.bookType)
            )
        }
    }

    is MyBooksFeature.Msg.SetBooks -> {
        // A response for a type the user has since switched away from is dropped, and the state
        // stays unchanged.
        Update<MyBooksFeature.State, MyBooksFeature.Cmd>(
            state = state.copy(
                isLoading = false,
                isRefreshing = false,
                books = MyBooksFeature.fillWithStates(msg.books, state.downloadStates),
                isEmpty = msg.books.isEmpty()
            )
        ).let { update ->
            if (msg.bookType == state.selectedBooksType) update else null
        } ?: Update()
    }

    is MyBooksFeature.Msg.Refresh -> {
        // A recommended refresh goes through the paginator, so takeIf yields a null command. The
        // filter is reread from prefs on every refresh.
        if (state.selectedBooksType == BookType.RECOMMENDED) {
            recommendedBooksPaginator.accept(Paginator.Wish.Refresh())
        }
        Update(
            state = state.copy(
                isRefreshing = true,
                booksFilter = prefs.myBooksFilter
            ),
            cmd = MyBooksFeature.Cmd.RefreshBooksByType(type = state.selectedBooksType).takeIf { state.selectedBooksType != BookType.RECOMMENDED }
        )
    }

    MyBooksFeature.Msg.Update -> {
        // Only the BOUGHT list reloads on Update; every other type leaves the state unchanged.
        if (state.selectedBooksType == BookType.BOUGHT) {
            Update(
                state = state.copy(
                    isRefreshing = true, booksFilter = prefs.myBooksFilter
                ),
                cmd = MyBooksFeature.Cmd.GetBooksByType(type = state.selectedBooksType)
            )
        } else {
            Update()
        }
    }

    is MyBooksFeature.Msg.OnLikeClick -> {
        val books = state.books.map {
            it.item
        }
        // The like is flipped in the list at once, while the command carries the previous isLiked
        // value as isNowFavorite. For example, for a liked book the list shows isLiked false and
        // the command gets isNowFavorite true. If no item matches the id and type, nothing
        // happens.
        books.firstOrNull { it.match(msg.bookId, msg.type) }?.let { book ->
            Update(
                state = state.copy(
                    books = MyBooksFeature.fillWithStates(
                        books.changeLikeStateById(
                            FavoriteBookDTO(
                                id = book.bookId,
                                isLiked = !book.isLiked,
                                book.type
                            )
                        ),
                        state.downloadStates
                    )
                ),
                cmd = MyBooksFeature.Cmd.OnLike(
                    bookId = msg.bookId,
                    isNowFavorite = book.isLiked,
                    type = book.type
                )
            )
        } ?: Update()
    }

    is MyBooksFeature.Msg.LikesChanged -> {
        // This applies a like change reported from elsewhere to whichever shown item matches the
        // DTO.
        Update(
            state = state.copy(
                books = MyBooksFeature.fillWithStates(
                    state.books.map {
                        it.item
                    }.changeLikeStateById(msg.favoriteBookDTO),
                    state.downloadStates
                )
            )
        )
    }

    is MyBooksFeature.Msg.SetRecommendedBooksPagingState -> {
        val books = msg.pagingState.list

        // When another tab is selected, the paging result is ignored except that the new-page flag
        // is cleared.
        Update<MyBooksFeature.State, MyBooksFeature.Cmd>(
            state = state.copy(
                isLoading = msg.pagingState is Paginator.State.EmptyProgress,
                isRefreshing = msg.pagingState is Paginator.State.RefreshProgress,
                isNewRecommendedBooksLoading = msg.pagingState is Paginator.State.NewPageProgress,
                isEmpty = msg.pagingState is Paginator.State.Empty || (msg.pagingState is Paginator.State.PageError && msg.pagingState.data.isEmpty()),
                books = MyBooksFeature.fillWithStates(
                    books,
                    downloadStates = state.downloadStates
                )
            )
        ).let { update ->
            if (state.selectedBooksType == BookType.RECOMMENDED) update else null
        } ?: Update(
            state = state.copy(
                isNewRecommendedBooksLoading = false
            )
        )
    }

    is MyBooksFeature.Msg.LoadNewRecommendedPage -> {
        // Load-more requests only reach the paginator while the recommended tab is selected.
        if (state.selectedBooksType == BookType.RECOMMENDED) {
            recommendedBooksPaginator.accept(Paginator.Wish.LoadMore())
        }
        Update()
    }

    MyBooksFeature.Msg.UpdateProgressBooks -> {
        // The request is skipped while a load is already running over existing books. Otherwise a
        // command is sent, and the spinner turns on only when there are no progress books yet, so
        // reloading over shown items gives no spinner.
        Update<MyBooksFeature.State, MyBooksFeature.Cmd>().takeIf { state.isProgressBooksLoading && state.progressBooks.isNotEmpty() } ?: Update(
            state = state.copy(
                isProgressBooksEmpty = false,
                isProgressBooksLoading = state.progressBooks.isEmpty(),
                isProgressBooksError = false
            ),
            cmd = MyBooksFeature.Cmd.UpdateProgressBooks
        )
    }

    MyBooksFeature.Msg.GetProgressBooksFailure -> {
        // The error shows only when there are no earlier progress books left on screen.
        Update(
            state = state.copy(
                isProgressBooksLoading = false,
                isProgressBooksError = state.progressBooks.isEmpty()
            )
        )
    }

    is MyBooksFeature.Msg.SetProgressBooks -> {
        // The empty flag follows the new list, so an empty result shows the empty view rather than
        // an error.
        Update(
            state = state.copy(
                progressBooks = msg.books,
                isProgressBooksEmpty = msg.books.isEmpty(),
                isProgressBooksLoading = false
            )
        )
    }

    is MyBooksFeature.Msg.SetBooksDownloadState -> {
        // The new states are both stored and applied to the current items, so later rebuilds reuse
        // them.
        Update(
            state = state.copy(
                books = MyBooksFeature.fillWithStates(
                    state.books.map { it.item },
                    downloadStates = msg.states
                ),
                downloadStates = msg.states
            )
        )
    }

    is MyBooksFeature.Msg.DeleteDownload -> {
        // Only the command is sent; the state is not changed here.
        Update(
            cmd = MyBooksFeature.Cmd.DeleteDownload(id = msg.id)
        )
    }

    is MyBooksFeature.Msg.OnDownloadClick -> Update(
        state = state.copy(
            books = state.books.map {
                // Only the visible item is marked Pending. state.downloadStates is left as it is,
                // so a later rebuild through fillWithStates uses the stored states.
                if (it.item.bookId == msg.id) it.copy(state = BooksRepository.DownloadState.Pending) else it
            }
        ),
        cmd = MyBooksFeature.Cmd.OnDownloadClick(id = msg.id)
    )
}

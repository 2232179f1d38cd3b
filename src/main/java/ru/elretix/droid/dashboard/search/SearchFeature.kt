/*
 * Runs the book search screen as a message-driven feature. The reducer turns each Msg into a new
 * State and an optional Cmd. The command handler calls BooksRepository and returns SideEffects
 * that carry follow-up messages or a News failure. The bootstrapper turns each favorites change
 * into LikesChanged. On creation the feature sends Search with the initial query, or an empty
 * string if it is null, along with GetPopularSearches.
 */
package ru.elretix.droid.dashboard.search

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.entity.changeLikeStateById
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.Changes

class SearchFeature(
    initQuery: String?,
    booksRepository: BooksRepository,
    errorHandler: ErrorHandler,
    changes: Changes,
    analysisEventsController: AnalysisEventsController
) : ViewModelFeature<SearchFeature.State, SearchFeature.Cmd, SearchFeature.Msg, SearchFeature.News>(
    initialState = State(),
    initialMessages = setOf(Msg.Search(initQuery ?: ""), Msg.GetPopularSearches),
    reducer = { msg, state ->
        when (msg) {
            is Msg.Search -> {
                // A new search runs only for a non-blank query that differs from the current one
                val needSearch = msg.query.isNotBlank() && msg.query != state.query
                // Analytics only records searches that actually start.
                if (needSearch) analysisEventsController.search(msg.query)
                // If no search is needed, books are kept and popular searches are fetched instead.
                // For example, the initial Search("") against the empty default query gives
                // isLoading false and Cmd.GetPopularSearches.
                Update(
                    state = state.copy(
                        isLoading = needSearch,
                        books = if (needSearch) listOf() else state.books,
                        isEmpty = false,
                        query = msg.query
                    ),
                    cmd = if (needSearch) Cmd.Search(msg.query) else Cmd.GetPopularSearches
                )
            }

            is Msg.SetBooks -> Update(
                state = state.copy(
                    isLoading = if (msg.query == state.query) false else state.isLoading,
                    books = if (msg.query == state.query) msg.books else listOf(),
                    isEmpty = msg.query == state.query && msg.books.isEmpty()
                )
            )

            // Only a failed search sends this. It clears the spinner, and the books stay empty
            // because they were cleared when the search started.
            Msg.StopLoading -> Update(state.copy(isLoading = false))

            is Msg.OnLikeClick -> {
                // The book is matched on both id and type.
                val book = state.books.firstOrNull { it.match(msg.bookId, msg.type) }
                // A click on a book not in the current results changes nothing and sends no
                // command.
                if (book == null) {
                    Update()
                } else {
                    // The like flag flips in state before the repository call. If the book was
                    // liked, state becomes unliked and the command carries isNowFavorite = true.
                    // On failure only a News is emitted.
                    Update(
                        state = state.copy(
                            books = state.books.changeLikeStateById(FavoriteBookDTO(book.bookId, !book.isLiked, book.type))
                        ),
                        cmd = Cmd.OnLike(msg.bookId, book.isLiked, book.type)
                    )
                }
            }

            is Msg.LikesChanged -> Update(
                state = state.copy(books = state.books.changeLikeStateById(msg.favoriteBookDTO))
            )

            // Popular searches are fetched without any change to state.
            Msg.GetPopularSearches -> Update(cmd = Cmd.GetPopularSearches)
            is Msg.SetPopularSearches -> Update(state.copy(popularSearches = msg.list))
        }
    },
    commandHandler = {
        when (it) {
            is Cmd.Search -> runCatching { booksRepository.search(it.query) }
                .fold(
                    onSuccess = { result -> SideEffect(Msg.SetBooks(it.query, result)) },
                    onFailure = {
                        SideEffect(
                            Msg.StopLoading,
                            News.Failure(errorHandler.proceed(it))
                        )
                    }
                )

            is Cmd.OnLike -> runCatching { booksRepository.favoriteBook(it.bookId, it.isNowFavorite, it.type) }
                .fold(
                    onSuccess = { SideEffect() },
                    onFailure = { SideEffect(news = News.Failure(errorHandler.proceed(it))) }
                )

            // A failure here returns an empty SideEffect, so the old popular list stays and no
            // error is shown.
            Cmd.GetPopularSearches -> runCatching { booksRepository.getPopularSearches() }
                .fold(
                    onSuccess = { result -> SideEffect(Msg.SetPopularSearches(result)) },
                    onFailure = { SideEffect() }
                )
        }
    },
    bootstrapper = setOf<Flow<Msg>>(
        changes.favoritesChangedFlow.map { Msg.LikesChanged(it) }
    )
) {
    // isEmpty becomes true only when results for the current query arrive empty.
    data class State(
        val isLoading: Boolean = false,
        val books: List<BookItemNetwork> = listOf(),
        val isEmpty: Boolean = false,
        val query: String = "",
        val popularSearches: List<String> = listOf()
    ) {
        /**
         * A blank query shows popular searches; any other query shows results.
         */
        val searchState = if (query.isBlank()) SearchState.POPULARS else SearchState.RESULTS
    }

    sealed class Msg {
        data class Search(val query: String) : Msg()
        /**
         * Carrying the query lets the reducer spot stale results. If state.query has moved on, the
         * books are cleared and isLoading is left as it is.
         */
        data class SetBooks(val query: String, val books: List<BookItemNetwork>) : Msg()
        object StopLoading : Msg()
        data class OnLikeClick(val bookId: Int, val type: Constants.TargetType) : Msg()
        data class LikesChanged(val favoriteBookDTO: FavoriteBookDTO) : Msg()
        object GetPopularSearches : Msg()
        data class SetPopularSearches(val list: List<String>) : Msg()
    }

    sealed class Cmd {
        data class Search(val query: String) : Cmd()
        object GetPopularSearches : Cmd()
        /**
         * isNowFavorite holds the like state from before the click.
         */
        data class OnLike(val bookId: Int, val isNowFavorite: Boolean, val type: Constants.TargetType) : Cmd()
    }

    sealed class News {
        /**
         * The message is the text that errorHandler.proceed returns for the caught exception.
         */
        data class Failure(val message: String) : News()
    }
}

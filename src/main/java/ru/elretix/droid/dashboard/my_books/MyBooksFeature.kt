/*
 * Runs the "my books" screen as a message-driven state machine. It starts from a State whose
 * filter is read from prefs and immediately sends OnSelectBookType(BOUGHT). Messages go to
 * myBooksFeatureUpdate together with the paginator and prefs, and any resulting commands run in a
 * MyBooksCmdHandler. The bootstrapper flows turn outside events into messages: changes to books,
 * favorites or the filter, recommended-page state, progress books and bought-book download states.
 * A single books-changed event emits both Refresh and UpdateProgressBooks.
 */
package ru.elretix.droid.dashboard.my_books

import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.map
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.BookItemWithState
import ru.elretix.droid.shared.entity.BookProgressPresentation
import ru.elretix.droid.shared.entity.BookType
import ru.elretix.droid.shared.entity.BooksFilter
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.Changes

/**
 * Only recommendedBooksPaginator is kept as a property, because onCleared needs it after
 * construction. The other dependencies are captured only by the lambdas passed to the superclass.
 */
class MyBooksFeature(
    booksRepository: BooksRepository,
    changes: Changes,
    errorHandler: ErrorHandler,
    prefs: Prefs,
    private val recommendedBooksPaginator: Paginator<BookItemNetwork>
) : ViewModelFeature<MyBooksFeature.State, MyBooksFeature.Cmd, MyBooksFeature.Msg, String>(
    initialState = MyBooksFeature.State(
        booksFilter = prefs.myBooksFilter
    ),
    initialMessages = setOf(MyBooksFeature.Msg.OnSelectBookType(BookType.BOUGHT)),
    commandHandler = { MyBooksCmdHandler(booksRepository, errorHandler).handle(it) },
    reducer = { msg, state -> myBooksFeatureUpdate(this, msg, state, recommendedBooksPaginator, prefs) },
    bootstrapper = setOf(
        changes.booksChangedFlow.map { MyBooksFeature.Msg.Refresh },
        changes.booksChangedFlow.map { MyBooksFeature.Msg.UpdateProgressBooks },
        changes.favoritesChangedFlow.map { MyBooksFeature.Msg.LikesChanged(it) },
        changes.booksFilterChangedFlow.map { MyBooksFeature.Msg.Update },
        recommendedBooksPaginator.state.map { MyBooksFeature.Msg.SetRecommendedBooksPagingState(it) },
        booksRepository.observeProgressBooks()
            .map { MyBooksFeature.Msg.SetProgressBooks(it) },
        booksRepository.observeBoughtBooksDownloadStates()
            .map { MyBooksFeature.Msg.SetBooksDownloadState(it) }
    )
) {

    override fun onCleared() {
        // Cancelling the paginator's coroutine context first stops its paging work from outliving
        // the screen before the base class tears down.
        recommendedBooksPaginator.coroutineContext.cancel()
        super.onCleared()
    }

    // Both isLoading and isProgressBooksLoading start true, so both sections show loading until
    // their first data arrives. booksFilter has no default and must come from prefs.
    data class State(
        val isLoading: Boolean = true,
        val isRefreshing: Boolean = false,
        val selectedBooksType: BookType = BookType.BOUGHT,
        val books: List<BookItemWithState> = listOf(),
        val isEmpty: Boolean = false,
        val booksFilter: BooksFilter,
        val downloadStates: List<BooksRepository.DownloadStateWithBook> = listOf(),
        val isNewRecommendedBooksLoading: Boolean = false,
        val progressBooks: List<BookProgressPresentation> = listOf(),
        val isProgressBooksEmpty: Boolean = false,
        val isProgressBooksLoading: Boolean = true,
        val isProgressBooksError: Boolean = false
    )

    // Commands are the side effects that the reducer asks for, and each one is executed by
    // MyBooksCmdHandler.
    sealed class Cmd {
        data class GetBooksByType(val type: BookType) : Cmd()
        data class RefreshBooksByType(val type: BookType) : Cmd()
        data class OnLike(val bookId: Int, val isNowFavorite: Boolean, val type: Constants.TargetType) : Cmd()
        object UpdateProgressBooks : Cmd()
        data class DeleteDownload(val id: Int) : Cmd()
        data class OnDownloadClick(val id: Int) : Cmd()
    }

    // Messages are the only input to the reducer, whether they come from user actions or from the
    // bootstrapper flows.
    sealed class Msg {
        data class OnSelectBookType(val bookType: BookType) : Msg()
        object Update : Msg()
        data class SetBooks(val books: List<BookItemNetwork>, val bookType: BookType) : Msg()
        object Refresh : Msg()
        object SilentRefresh : Msg()
        data class OnLikeClick(val bookId: Int, val type: Constants.TargetType) : Msg()
        data class LikesChanged(val favoriteBookDTO: FavoriteBookDTO) : Msg()
        /**
         * These messages are sent whenever recommendedBooksPaginator.state emits a new value.
         */
        data class SetRecommendedBooksPagingState(val pagingState: Paginator.State<BookItemNetwork>) :
            Msg()

        object LoadNewRecommendedPage : Msg()
        object UpdateProgressBooks : Msg()
        data class SetProgressBooks(val books: List<BookProgressPresentation>) : Msg()
        object GetProgressBooksFailure : Msg()
        /**
         * These messages are emitted by observeBoughtBooksDownloadStates, so they carry download
         * states for bought books.
         */
        data class SetBooksDownloadState(val states: List<BooksRepository.DownloadStateWithBook>) :
            Msg()

        data class DeleteDownload(val id: Int) : Msg()
        data class OnDownloadClick(val id: Int) : Msg()
    }

    companion object {
        // Pairs each book with its download state, or Empty when none matches by id and type
        fun fillWithStates(books: List<BookItemNetwork>, downloadStates: List<BooksRepository.DownloadStateWithBook>): List<BookItemWithState> =
            books.map {
                // A state matches only when both id and type are equal. With duplicates,
                // firstOrNull takes the earliest one: for book (5, X) and states [(5, Y), (5, X),
                // (5, X)], the second entry is chosen. Each book scans the whole state list.
                val targetBook = downloadStates.firstOrNull { state ->
                    state.id == it.bookId && state.type == it.type
                }
                if (targetBook != null) {
                    BookItemWithState(it, targetBook.state)
                } else {
                    // A book with no matching state is treated as not downloaded rather than being
                    // dropped, so the output list keeps the same size and order as the input
                    // books.
                    BookItemWithState(it, BooksRepository.DownloadState.Empty)
                }
            }
    }
}

/*
 * Turns each my-books command into a SideEffect by calling the books repository inside
 * runCatching, so repository exceptions never escape handle. Successful loads become SetBooks or
 * SetProgressBooks messages, and failures either fall back to an empty list or go through
 * errorHandler.proceed, whose result is carried as news.
 */
package ru.elretix.droid.dashboard.my_books

import ru.elretix.droid.dashboard.my_books.MyBooksFeature.Cmd
import ru.elretix.droid.dashboard.my_books.MyBooksFeature.Msg
import ru.elretix.droid.dashboard.my_books.MyBooksFeature.Msg.SetBooks
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect

class MyBooksCmdHandler(
    private val booksRepository: BooksRepository,
    private val errorHandler: ErrorHandler
) {

    suspend fun handle(cmd: MyBooksFeature.Cmd): SideEffect<Msg, String> = when(cmd) {
        is Cmd.GetBooksByType -> {
            // On the initial load, any failure silently becomes an empty list, so the result is
            // SetBooks with no entries and no error news.
            runCatching { booksRepository.getBooksByType(cmd.type) }
                .getOrDefault(listOf())
                .let { SetBooks(it, cmd.type) }
                .let { SideEffect(it) }
        }
        is Cmd.RefreshBooksByType -> {
            // Refresh passes false as the second argument and, unlike the initial load, reports
            // failures through errorHandler while still setting the list to empty.
            runCatching { booksRepository.getBooksByType(cmd.type, false) }
                .fold(
                    { SideEffect(SetBooks(it, cmd.type)) },
                    { SideEffect(SetBooks(listOf(), cmd.type), errorHandler.proceed(it))}
                )
        }
        is Cmd.OnLike -> {
            // Success produces no message; only a failure yields news from errorHandler.
            runCatching { booksRepository.favoriteBook(cmd.bookId, cmd.isNowFavorite, cmd.type) }
                .fold(
                    { SideEffect() },
                    { SideEffect(news = errorHandler.proceed(it)) }
                )
        }
        is Cmd.UpdateProgressBooks -> {
            // A failure here is reported as the GetProgressBooksFailure message instead of as
            // news.
            runCatching { booksRepository.getBooksProgress() }
                .fold(
                    { SideEffect(MyBooksFeature.Msg.SetProgressBooks(it)) },
                    { SideEffect(MyBooksFeature.Msg.GetProgressBooksFailure) }
                )
        }
        is Cmd.DeleteDownload -> {
            // Failures are ignored; the effect is the same either way
            runCatching { booksRepository.deleteDownloaded(cmd.id) }
            SideEffect()
        }
        is Cmd.OnDownloadClick -> {
            // Failures are ignored; the effect is the same either way
            runCatching { booksRepository.downloadBook(cmd.id) }
            SideEffect()
        }
    }
}

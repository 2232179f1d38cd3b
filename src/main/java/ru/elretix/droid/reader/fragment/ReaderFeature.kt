/*
 * Runs the EPUB reader screen as an Elm-style feature, where the reducer turns each Msg into a new
 * State and an optional Cmd, and the command handler runs that Cmd against the repositories. The
 * handler answers with a SideEffect carrying a follow-up Msg, a News event, or both. A successful
 * download fills state.publication and state.book. Progression saves and bookmarks dereference
 * these with !!, so they assume the download has already succeeded. Search results come back
 * tagged with their query, so answers to an older query are dropped.
 */
package ru.elretix.droid.reader.fragment

import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.search.search
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.EpubBook
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.repos.EpubBooksRepository
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.nullIf

/**
 * Lets the reducer build Update values without repeating the type arguments.
 */
typealias ReaderUpdate = Update<ReaderFeature.State, ReaderFeature.Cmd>

class ReaderFeature(
    epubBooksRepository: EpubBooksRepository,
    booksRepository: BooksRepository
) : ViewModelFeature<ReaderFeature.State, ReaderFeature.Cmd, ReaderFeature.Msg, ReaderFeature.News>(
    initialState = State(),
    reducer = { msg, state ->
        when (msg) {
            is Msg.DownloadEpub -> ReaderUpdate(
                state = state.copy(
                    isLoading = true,
                    isErrorVisible = false
                ),
                cmd = Cmd.DownloadEpub(msg.bookId)
            )
            is Msg.DownloadFailure -> ReaderUpdate(
                state = state.copy(
                    isLoading = false,
                    isErrorVisible = true
                )
            )
            is Msg.OnSuccess -> ReaderUpdate(
                state = state.copy(
                    isLoading = false,
                    publication = msg.publication,
                    locator = msg.book.progression?.let { Locator.fromJSON(JSONObject(it)) },
                    book = msg.book,
                    currentChapterName = msg.book.progression
                        ?.let { Locator.fromJSON(JSONObject(it)) }?.title ?: ""
                )
            )
            is Msg.SaveProgression -> ReaderUpdate(
                state = state.copy(
                    currentChapterName = msg.locator.title ?: ""
                ),
                cmd = Cmd.SaveProgression(msg.locator, state.book!!.id)
            )
            is Msg.AddBookmark -> ReaderUpdate(
                cmd = Cmd.AddBookmark(state.book!!.id, msg.locator, state.publication!!)
            )
            is Msg.Search -> state.publication?.let { publication ->
                ReaderUpdate(
                    state = state.copy(
                        searchResult = if (msg.query.isEmpty()) emptyList() else state.searchResult,
                        isSearchEmpty = false,
                        query = msg.query
                    ),
                    cmd = Cmd.Search(
                        msg.query,
                        publication
                    ).nullIf { msg.query.isEmpty() }
                )
            } ?: ReaderUpdate()
            is Msg.SetSearchResult -> {
                // This shadows the outer state. A result with zero hits sets isSearchEmpty to
                // true.
                val state = state.copy(searchResult = msg.result, isSearchEmpty = msg.result.isEmpty())
                // The query is not changed by the copy above, so this compares against the latest
                // query. For example, a result for "cat" that arrives after the user typed "cats"
                // is discarded and leaves the state unchanged.
                if (msg.query != state.query) ReaderUpdate() else ReaderUpdate(state)
            }
            is Msg.DeleteBook -> ReaderUpdate (
                state = state.copy(isLoading = state.book != null),
                cmd = state.book?.let { Cmd.DeleteBook(it) }
            )
        }
    },
    commandHandler = commandHandler@{ cmd -> val scope = this
        // Every branch yields a SideEffect. The handler's receiver is kept as scope, which is
        // passed to downloadEpub and used to launch the search.
        when (cmd) {
            is Cmd.DownloadEpub -> kotlin.runCatching {
                // Fetches the book's metadata to get its epubUrl. downloadEpub then returns a pair
                // of the Publication and the EpubBook, in that order, as used for OnSuccess below.
                val result = booksRepository.getBook(
                    cmd.bookId,
                    Constants.TargetType.Book
                )
                // Any exception here is caught by runCatching and turns into DownloadFailure,
                // including a null epubUrl.
                epubBooksRepository.downloadEpub(scope, result.epubUrl!!, cmd.bookId)
            }.fold(
                onSuccess = { book ->
                    return@commandHandler SideEffect(
                        Msg.OnSuccess(book.first, book.second),
                        News.InitPublication(
                            book.first,
                            book.second.progression?.let { Locator.fromJSON(JSONObject(it)) })
                    )
                },
                onFailure = {
                    return@commandHandler SideEffect(Msg.DownloadFailure)
                }
            )
            is Cmd.SaveProgression -> {
                // Unlike download and bookmark, this call is not wrapped in runCatching, so an
                // exception here leaves the handler instead of becoming a message.
                epubBooksRepository.saveProgression(cmd.locator, cmd.id)
                // The reducer has already updated the chapter name, so there is nothing more to
                // report.
                return@commandHandler SideEffect()
            }
            is Cmd.AddBookmark -> runCatching {
                // Any exception from the insert is reported as BookmarkExists, not only an actual
                // duplicate.
                epubBooksRepository.insertBookmark(
                    cmd.bookId,
                    cmd.publication,
                    cmd.locator
                )
            }.fold(
                onSuccess = {
                    SideEffect(news = News.BookmarkAdded)
                },
                onFailure = {
                    SideEffect(news = News.BookmarkExists)
                }
            )
            // The search runs in its own coroutine and hands its result back through the continuation
            is Cmd.Search -> return@commandHandler suspendCoroutine { cont ->
                scope.launch {
                    // Both the failure branch and the success branch resume the continuation,
                    // which ends the handler's suspension with their SideEffect.
                    cmd.publication.search(cmd.query)
                        .onFailure {
                            cont.resume(SideEffect(news = News.SearchFailure))
                        }
                        .onSuccess { iterator ->
                            val result = mutableListOf<Any>().apply {
                                // Each result group is flattened into a header string, which is
                                // the title of its first locator or an empty string, followed by
                                // all of its locators. The list therefore mixes String and Locator
                                // values. For example, two groups of three hits give 8 items.
                                iterator.forEach {
                                    add(it.locators.firstOrNull()?.title ?: "")
                                    addAll(it.locators)
                                }
                            }
                            // The cap of 100 counts headers too, so the last group can be cut
                            // part-way. The query is echoed back for the staleness check in
                            // SetSearchResult.
                            cont.resume(SideEffect(Msg.SetSearchResult(cmd.query, result.take(100))))
                        }
                }
            }
            is Cmd.DeleteBook -> {
                // The reducer only sends this command when state.book is non-null, and in that
                // case it has set isLoading to true.
                epubBooksRepository.deleteBook(cmd.epubBook)
                return@commandHandler SideEffect(news = News.BookDeleted)
            }
        }
    }
) {

    // locator and currentChapterName are parsed from the book's saved progression JSON. query
    // stays null until the first search.
    data class State(
        val isLoading: Boolean = false,
        val isErrorVisible: Boolean = false,
        val publication: Publication? = null,
        val locator: Locator? = null,
        val book: EpubBook? = null,
        val currentChapterName: String = "",
        val searchResult: List<Any> = emptyList(),
        val isSearchEmpty: Boolean = false,
        val query: String? = null
    )

    // Each command carries everything the handler needs, so the handler never reads the state.
    sealed class Cmd {
        data class DownloadEpub(val bookId: Int) : Cmd()
        data class SaveProgression(val locator: Locator, val id: Int) : Cmd()
        data class AddBookmark(val bookId: Int, val locator: Locator, val publication: Publication) : Cmd()
        data class Search(val query: String, val publication: Publication) : Cmd()
        data class DeleteBook(val epubBook: EpubBook) : Cmd()
    }

    sealed class Msg {
        data class DownloadEpub(val bookId: Int) : Msg()
        object DownloadFailure : Msg()
        /**
         * The book's progression string is parsed by the reducer into the starting locator and
         * chapter title.
         */
        data class OnSuccess(val publication: Publication, val book: EpubBook) : Msg()
        data class SaveProgression(val locator: Locator) : Msg()
        data class AddBookmark(val locator: Locator) : Msg()
        data class Search(val query: String) : Msg()
        data class SetSearchResult(val query: String, val result: List<Any>) : Msg()
        /**
         * When no book is loaded, this produces no command and sets isLoading to false.
         */
        object DeleteBook : Msg()
    }

    // One-off events for the view, as opposed to the persistent State.
    sealed class News {
        /**
         * locator is null when the book has no saved progression.
         */
        data class InitPublication(val publication: Publication, val locator: Locator?) : News()
        object BookmarkExists : News()
        object BookmarkAdded : News()
        object SearchFailure : News()
        object BookDeleted : News()
    }

}

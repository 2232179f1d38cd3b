/*
 * Holds the bookmark list for one EPUB book as an Elm-style loop. The reducer turns each message
 * into new state and an optional command, and the command handler runs repository calls and
 * answers with a follow-up message. The initial message set holds GetBookmarks, so the first load
 * is requested at creation. A deletion drops the bookmark from state at once, then deletes it in
 * the repository and reloads the list.
 */
package ru.elretix.droid.reader.bottom.content.pages

import ru.elretix.droid.shared.entity.EpubBookmark
import ru.elretix.droid.shared.repos.EpubBooksRepository
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class EpubBookmarksFeature(
    bookId: Int,
    epubBooksRepository: EpubBooksRepository
) : ViewModelFeature<EpubBookmarksFeature.State, EpubBookmarksFeature.Cmd, EpubBookmarksFeature.Msg, Any>(
    initialState = State(),
    initialMessages = setOf(Msg.GetBookmarks),
    reducer = { msg, state ->
        when (msg) {
            // Clears the error flag so that a retry hides the previous failure while the load
            // runs.
            Msg.GetBookmarks -> Update(
                state = state.copy(
                    isErrorVisible = false
                ),
                cmd = Cmd.GetBookmarks
            )

            is Msg.SetBookmarks -> Update(
                state = state.copy(
                    bookmarks = msg.bookmarks,
                    isEmpty = msg.bookmarks.isEmpty()
                )
            )

            // Keeps the bookmarks already in state and changes only the error flag.
            Msg.GetBookmarksFailure -> Update(
                state = state.copy(
                    isErrorVisible = true
                )
            )

            is Msg.DeleteBookmark -> Update(
                state = state.copy(
                    bookmarks = state.bookmarks.filterNot { it.id == msg.id }
                ),
                cmd = Cmd.DeleteBookmark(msg.id)
            )
        }
    },
    commandHandler = { cmd ->
        when (cmd) {
            Cmd.GetBookmarks -> {
                // runCatching turns any exception from the repository into a failure result, which
                // becomes GetBookmarksFailure.
                val result = runCatching {
                    epubBooksRepository.bookmarksForBook(bookId = bookId)
                }
                // getOrThrow is reached only on success, so it cannot throw here.
                if (result.isSuccess) SideEffect(Msg.SetBookmarks(result.getOrThrow()))
                else SideEffect(Msg.GetBookmarksFailure)
            }

            is Cmd.DeleteBookmark -> {
                // A failed delete is swallowed, and the reload below restores the bookmark in
                // state if the repository still holds it.
                runCatching {
                    epubBooksRepository.deleteBookmark(cmd.id)
                }
                // The list is reloaded whether or not the deletion succeeded
                SideEffect(Msg.GetBookmarks)
            }
        }
    }
) {
    // isEmpty is set only by SetBookmarks, so it stays false until the first successful load.
    data class State(
        val bookmarks: List<EpubBookmark> = emptyList(),
        val isEmpty: Boolean = false,
        val isErrorVisible: Boolean = false
    )

    sealed class Msg {
        object GetBookmarks : Msg()
        data class SetBookmarks(val bookmarks: List<EpubBookmark>) : Msg()
        object GetBookmarksFailure : Msg()
        data class DeleteBookmark(val id: Int) : Msg()
    }

    sealed class Cmd {
        object GetBookmarks : Cmd()
        data class DeleteBookmark(val id: Int) : Cmd()
    }
}

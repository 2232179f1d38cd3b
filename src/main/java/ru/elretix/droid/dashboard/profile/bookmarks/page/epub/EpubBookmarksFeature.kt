/*
 * Keeps the EPUB bookmark list in the ELM style: the update lambda turns each Msg into a new State
 * plus an optional Cmd, and the command lambda calls the repository and answers with a Msg. A load
 * flattens the repository's bookmarks into title rows and bookmark rows. A delete removes the row
 * at once, then deletes it in the repository and reloads.
 */
package ru.elretix.droid.dashboard.profile.bookmarks.page.epub

import ru.elretix.droid.dashboard.profile.bookmarks.page.epub.EpubBookmarksFeature.Cmd
import ru.elretix.droid.dashboard.profile.bookmarks.page.epub.EpubBookmarksFeature.Msg
import ru.elretix.droid.dashboard.profile.bookmarks.page.epub.EpubBookmarksFeature.State
import ru.elretix.droid.shared.entity.BookmarkEntity
import ru.elretix.droid.shared.repos.EpubBooksRepository
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class EpubBookmarksFeature(
    epubBooksRepository: EpubBooksRepository,
) : ViewModelFeature<State, Cmd, Msg, Any>(
    State(),
    setOf(Msg.GetBookmarks),
    { msg, state ->
        when (msg) {
            // Clearing both flags hides an earlier empty or error view while loading, but the old
            // items stay on screen until SetBookmarks replaces them.
            Msg.GetBookmarks -> Update(
                state.copy(
                    isEmpty = false,
                    isErrorVisible = false,
                ),
                Cmd.GetBookmarks
            )

            // Only the error flag changes, so the items and isEmpty from the last load are kept.
            Msg.Failure -> Update(
                state.copy(isErrorVisible = true),
            )

            is Msg.SetBookmarks -> Update(
                state.copy(
                    items = msg.items,
                    isEmpty = msg.items.isEmpty(),
                )
            )

            is Msg.DeleteBookmark -> {
                // Drop the deleted bookmark locally before the repository confirms it
                val items = state.items.filterNot {
                    // Only bookmark rows can match, so a BookTitle header stays even after its
                    // last bookmark is removed, until the reload rebuilds the list.
                    it is BookmarkEntity.EpubBookmarkEntity && it.item.id == msg.id
                }
                Update(
                    state.copy(items = items),
                    Cmd.DeleteBookmark(msg.id)
                )
            }
        }
    },
    { cmd ->
        when (cmd) {
            Cmd.GetBookmarks -> {
                // Any exception from the repository call or the grouping becomes Msg.Failure.
                runCatching {
                    val list = mutableListOf<BookmarkEntity>()
                    // Bookmarks are grouped per book, each group headed by the book title
                    val map = epubBooksRepository.bookmarks().groupBy { it.bookId }
                    // groupBy keeps the order in which each bookId first appears, so bookmarks
                    // from books 7, 3, 7 give title 7 with two rows, then title 3 with one. No
                    // group is empty, so first() cannot throw.
                    for ((bookId, bookmarks) in map) {
                        list.add(
                            BookmarkEntity.BookTitle(bookId, bookmarks.first().bookTitle)
                        )
                        list.addAll(
                            bookmarks.map { BookmarkEntity.EpubBookmarkEntity(it) }
                        )
                    }
                    list
                }.fold(
                    onSuccess = { SideEffect(Msg.SetBookmarks(it)) },
                    onFailure = { SideEffect(Msg.Failure) }
                )
            }
            is Cmd.DeleteBookmark -> {
                runCatching {
                    epubBooksRepository.deleteBookmark(cmd.id)
                }
                // The delete's result is ignored. Reloading either way means a failed delete
                // brings its row back.
                SideEffect(Msg.GetBookmarks)
            }
        }
    }
) {

    data class State(
        val items: List<BookmarkEntity> = emptyList(),
        val isEmpty: Boolean = false,
        val isErrorVisible: Boolean = false,
    )

    sealed class Cmd {
        object GetBookmarks : Cmd()

        data class DeleteBookmark(val id: Int) : Cmd()
    }

    sealed class Msg {
        object GetBookmarks : Msg()

        data class SetBookmarks(val items: List<BookmarkEntity>) : Msg()

        object Failure : Msg()

        data class DeleteBookmark(val id: Int) : Msg()
    }
}

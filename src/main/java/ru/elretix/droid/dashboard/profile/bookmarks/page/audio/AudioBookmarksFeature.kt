/*
 * Runs an Elm-style feature for the audio bookmarks screen. The reducer turns each Msg into a new
 * State and an optional Cmd. The commandHandler runs that Cmd against the repository or the player
 * and returns a SideEffect that carries the next Msg. Loading starts on its own because
 * initialMessages holds GetAllBookmarks. Fetched data is flattened into one list in which each
 * book title entry is followed by its bookmarks. A click selects one bookmark and plays it, and a
 * delete reloads the whole list.
 */
package ru.elretix.droid.dashboard.profile.bookmarks.page.audio

import ru.elretix.droid.dashboard.player.utils.PlayerInteractor
import ru.elretix.droid.shared.entity.BookmarkEntity
import ru.elretix.droid.shared.repos.BookmarksRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.getStringDurationSeconds

class AudioBookmarksFeature(
    bookmarksRepository: BookmarksRepository,
    playerInteractor: PlayerInteractor,
    errorHandler: ErrorHandler
) : ViewModelFeature<AudioBookmarksFeature.State, AudioBookmarksFeature.Cmd, AudioBookmarksFeature.Msg, Any>(
    initialState = State(),
    initialMessages = setOf(Msg.GetAllBookmarks),
    reducer = { msg, state ->
        when (msg) {
            is Msg.GetAllBookmarks -> Update(
                state = state.copy(isLoading = true, isEmpty = false, isErrorVisible = false),
                cmd = Cmd.GetAllBookmarks
            )
            is Msg.GetBookmarksFailure -> Update(
                state = state.copy(
                    isLoading = false,
                    isErrorVisible = true
                )
            )
            is Msg.SetBookmarks -> Update(
                state = state.copy(
                    isLoading = false,
                    isEmpty = msg.bookmarksEntities.isEmpty(),
                    bookmarksEntities = msg.bookmarksEntities
                )
            )
            is Msg.OnBookmarkClicked -> {

                // Only the clicked bookmark stays selected
                val updatedBookmarksEntities = state.bookmarksEntities.map {
                    // Book title entries pass through unchanged. isSelected is recomputed for
                    // every bookmark, so the previously selected one is cleared.
                    if (it is BookmarkEntity.Bookmark) {
                        it.copy(isSelected = it.id == msg.bookmarkId)
                    } else
                        it
                }
                // The lookup uses the list from before the update and gives null when no bookmark
                // has that id.
                val bookmark =
                    state.bookmarksEntities.filterIsInstance<BookmarkEntity.Bookmark>()
                        .find { it.id == msg.bookmarkId }

                Update(
                    state = state.copy(
                        isLoading = true,
                        bookmarksEntities = updatedBookmarksEntities
                    ),
                    cmd = Cmd.OnBookmarkClick(bookmark)
                )
            }
            is Msg.StopLoading -> Update(state = state.copy(isLoading = false))

            is Msg.DeleteBookmark -> Update(
                state = state.copy(isLoading = true),
                cmd = Cmd.DeleteBookmark(msg.id)
            )
        }
    },
    commandHandler = { cmd ->
        when (cmd) {
            is Cmd.GetAllBookmarks -> {
                // Any Throwable from the fetch or from the mapping becomes GetBookmarksFailure.
                // That message hides the spinner and shows the error state, and the old list is
                // kept.
                try {

                    val bookmarks = bookmarksRepository.getAllBookmarks()
                    val bookmarkEntities: MutableList<BookmarkEntity> = mutableListOf()
                    bookmarks.forEach {
                        val bookmarkObject = it
                        // Each book adds one title entry followed by its bookmarks. For example,
                        // two books with three bookmarks each give eight entries: title, three
                        // bookmarks, title, three bookmarks.
                        bookmarkEntities.add(BookmarkEntity.BookTitle(bookmarkObject.target.id,bookmarkObject.target.title))
                        bookmarkObject.bookmarks.forEach {
                            val bookmark = it
                            // The title is empty only when both parts are empty strings. Otherwise
                            // they are joined, so part "Part 1" and chapter "Intro" give "Part 1.
                            // Intro". An empty part alone gives ". Intro".
                            val title =
                                if (bookmark.part_title == "" && bookmark.chapter_title == "") "" else "${bookmark.part_title}. ${bookmark.chapter_title}"
                            // Every bookmark starts unselected. The time is kept both as a raw
                            // value and as its formatted duration string.
                            bookmarkEntities.add(
                                BookmarkEntity.Bookmark(
                                    title,
                                    bookmark.id,
                                    bookmark.part,
                                    bookmark.chapter,
                                    bookmark.time,
                                    getStringDurationSeconds(bookmark.time),
                                    bookmark.target.id,
                                    false
                                )
                            )
                        }
                    }
                    SideEffect(Msg.SetBookmarks(bookmarkEntities))
                } catch (e: Throwable) {
                    SideEffect(Msg.GetBookmarksFailure)
                }
            }

            is Cmd.OnBookmarkClick -> {
                try {
                    // A null bookmark throws at the not-null assertion. The catch below hands that
                    // error to errorHandler, and loading stops in both branches.
                    cmd.bookmark!!.let { playerInteractor.playBookmark(it) }
                    SideEffect(Msg.StopLoading)
                } catch (e: Throwable) {
                    SideEffect(Msg.StopLoading, errorHandler.proceed(e))
                }
            }

            is Cmd.DeleteBookmark -> {
                try {
                    bookmarksRepository.deleteBookmark(cmd.id)
                    // After a successful delete, the whole list is fetched again instead of being
                    // edited in place. isLoading therefore stays true until SetBookmarks or
                    // GetBookmarksFailure arrives.
                    SideEffect(Msg.GetAllBookmarks)
                } catch (e: Throwable) {
                    SideEffect(Msg.StopLoading, errorHandler.proceed(e))
                }
            }
        }
    }
) {

    // The defaults show the loading state before the first fetch completes.
    data class State(
        val isLoading: Boolean = true,
        val isEmpty: Boolean = false,
        val isErrorVisible: Boolean = false,
        val bookmarksEntities: List<BookmarkEntity> = listOf(),
    )

    sealed class Cmd {

        object GetAllBookmarks : Cmd()

        /**
         * The bookmark is nullable because the reducer's lookup may find no match.
         */
        data class OnBookmarkClick(val bookmark: BookmarkEntity.Bookmark?) : Cmd()

        data class DeleteBookmark(val id: Int) : Cmd()

    }

    sealed class Msg {

        object GetAllBookmarks : Msg()

        object GetBookmarksFailure : Msg()

        data class SetBookmarks(
            val bookmarksEntities: List<BookmarkEntity>
        ) : Msg()

        data class OnBookmarkClicked(val bookmarkId: Int) : Msg()

        object StopLoading : Msg()

        data class DeleteBookmark(val id: Int) : Msg()

    }
}

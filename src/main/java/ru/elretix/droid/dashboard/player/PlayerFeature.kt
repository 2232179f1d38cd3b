/*
 * Runs the audio player screen as an Elm-style feature. UI messages and messages mapped from the
 * interactor's metadata, buffering and book-ended flows, from favorites changes and from download
 * updates are passed to playerFeatureUpdate together with the current State. Commands are handed
 * to playerFeatureActor, which works with the interactor, the bookmark and book repositories and
 * the download tracker. The initial state copies the interactor's current speed, and a SetBookData
 * message is queued at start when metadata already exists. A separate coroutine polls playback
 * position into two StateFlows that never pass through State.
 */
package ru.elretix.droid.dashboard.player

import android.content.Context

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

import ru.elretix.droid.dashboard.player.utils.PlayerInteractor
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookPresentation
import ru.elretix.droid.shared.entity.BookmarkPresentation
import ru.elretix.droid.shared.entity.ChapterPresentation
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.entity.PlayerSpeed
import ru.elretix.droid.shared.entity.PlayingMetadata
import ru.elretix.droid.shared.entity.TimerInterval
import ru.elretix.droid.shared.repos.BookmarksRepository
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.system.download.DownloadTracker
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.Changes
import ru.elretix.droid.shared.utils.getStringDurationMilliseconds

class PlayerFeature constructor(
    prefs: Prefs,
    private val playerInteractor: PlayerInteractor,
    bookmarksRepository: BookmarksRepository,
    booksRepository: BooksRepository,
    changes: Changes,
    errorHandler: ErrorHandler,
    downloadTracker: DownloadTracker,
) : ViewModelFeature<PlayerFeature.State, PlayerFeature.Cmd, PlayerFeature.Msg, PlayerFeature.News>(
    State(speed = playerInteractor.getCurrentSpeed()),
    playerInteractor.currentMetadata()?.let {
        /**
         * When currentMetadata returns null the initial message set is empty, and metadataFlow
         * drops nulls with filterNotNull, so SetBookData from these two sources always carries
         * metadata even though its field is nullable.
         */
        setOf(Msg.SetBookData(it))
    } ?: setOf(),
    { msg, state -> playerFeatureUpdate(msg, state, playerInteractor, prefs, booksRepository, downloadTracker) },
    { cmd -> playerFeatureActor(this, cmd, playerInteractor, bookmarksRepository, booksRepository, errorHandler, downloadTracker) },
    setOf(
        playerInteractor.metadataFlow().filterNotNull().map { Msg.SetBookData(it) },
        playerInteractor.bufferingFlow().map { Msg.SetIsBuffering(it) },
        playerInteractor.isBookEndedFlow().map { Msg.SetIsBookEnded(it) },
        changes.favoritesChangedFlow.map { Msg.LikesChanged(it) },
        downloadTracker.downloadsFlow.map { Msg.DownloadsUpdated(it) },
    )
) {
    // Playback state and the timer are read straight from the interactor instead of being copied
    // into State.
    fun isPlayingFlow() = playerInteractor.playbackStateFlow()
    val timerFlow: StateFlow<TimerInterval?>
        get() = playerInteractor.timerFlow()

    // Holds the last polled position in milliseconds, starting at 0 until the first tick.
    private val progressMutableFlow = MutableStateFlow<Int>(0)
    val progressFlow: StateFlow<Int>
        get() = progressMutableFlow.asStateFlow()

    // Shows "00:00" only until the polling loop's first pass replaces it.
    private val elapsedTimeMutableFlow = MutableStateFlow<String>("00:00")
    val elapsedTimeFlow: StateFlow<String>
        get() = elapsedTimeMutableFlow.asStateFlow()

    init {
        // Polls the playback position once per second
        viewModelScope.launch {
            // The loop ends only when viewModelScope is cancelled, which surfaces at the delay
            // call; each pass publishes one sample, so UI updates lag real position by up to one
            // second.
            while (true) {
                val time = playerInteractor.currentProgress
                elapsedTimeMutableFlow.value = getStringDurationMilliseconds(time)
                // toInt keeps the low 32 bits of the Long, so 65000 ms gives 65000, while values
                // above Int.MAX_VALUE would wrap.
                progressMutableFlow.value = time.toInt()
                delay(1000)
            }
        }
    }

    // Immutable snapshot the reducer replaces on each message; book, chapter, bookmarks,
    // chapterPosition and htmlUrl stay at their defaults until SetAdditionalData supplies them.
    data class State(
        val speed: Float = PlayerSpeed.X_1.value,
        val playingMetadata: PlayingMetadata? = null,
        val bookmarks: List<BookmarkPresentation> = listOf(),
        val isBookmarksLoading: Boolean = false,
        val isPlayerErrorVisible: Boolean = false,
        val isBuffering: Boolean = false,
        val htmlUrl: String? = null,
        val chapterPosition: Int = 0,
        val isBookEnded: Boolean = false,
        val book: BookPresentation? = null,
        val chapter: ChapterPresentation.Chapter? = null,
    )

    // Inputs to the reducer, coming either from the view or from the subscribed flows listed in
    // the constructor.
    sealed class Msg {
        data class SetBookData(val playingMetadata: PlayingMetadata?) : Msg()
        data class SetPlayerErrorState(val isPlayerError: Boolean) : Msg()
        object PlayPause : Msg()
        object SkipIntervalForward : Msg()
        object SkipIntervalBackward : Msg()
        data class ChangeSpeed(val speed: Float) : Msg()
        object NextChapter : Msg()
        object PreviousChapter : Msg()
        /**
         * Delivers the bundle produced for Cmd.GetAdditionalData so all related State fields
         * change in one step.
         */
        data class SetAdditionalData(val additionalData: AdditionalData) : Msg()

        object GetAdditionalData : Msg()
        object GetAdditionalDatasFailure : Msg()
        data class SeekTo(val position: Int) : Msg()
        object AddBookmark : Msg()
        object OnErrorClick : Msg()
        data class SetIsBuffering(val isBuffering: Boolean) : Msg()
        data class SetTimer(val timerInterval: TimerInterval) : Msg()
        data class SetIsBookEnded(val isBookEnded: Boolean) : Msg()
        object OnLikeClick : Msg()
        data class LikesChanged(val favoriteBookDTO: FavoriteBookDTO) : Msg()
        data class DownloadClick(val context: Context) : Msg()
        /**
         * Download map as emitted by downloadTracker.downloadsFlow, keyed by String.
         */
        data class DownloadsUpdated(val downloads: HashMap<String, com.google.android.exoplayer2.offline.Download>) : Msg()
        data class OnDeleteDownload(val context: Context) : Msg()
    }

    // One-off events for the view, kept out of State so they are not replayed from a snapshot.
    sealed class News {
        object BookmarksFailure : News()
        object ReaderFailure : News()
        data class Failure(val message: String) : News()
        data class BookEnded(val bookId: Int, val bookName: String): News()
    }

    // Groups the results for one metadata change so book, chapter and bookmarks stay consistent
    // with each other.
    data class AdditionalData(
        val bookmarks: List<BookmarkPresentation>,
        val chapterPosition: Int,
        val htmlUrl: String?,
        val book: BookPresentation,
        val chapter: ChapterPresentation.Chapter,
    )

    // Side effects requested by the reducer and executed by playerFeatureActor.
    sealed class Cmd {
        object PlayPause : Cmd()
        data class GetAdditionalData(val playingMetadata: PlayingMetadata) : Cmd()
        /**
         * Identifies the bookmark spot by book, part and chapter ids plus an offset in
         * milliseconds.
         */
        data class AddBookmark(val bookId: Int, val partId: Int, val chapterId: Int, val timeMs: Long) : Cmd()
        data class BookEnded(val bookId: Int, val bookName: String) : Cmd()
        data class OnLike(val bookId: Int, val isNowFavorite: Boolean, val type: Constants.TargetType) : Cmd()
        data class Download(val context: Context, val chapter: ChapterPresentation.Chapter) : Cmd()
    }
}

/*
 * Defines the contract for controlling audiobook playback. Suspending methods prepare a book,
 * play, pause or open a bookmark. Plain methods read playing state and metadata, seek, skip,
 * switch tracks, set speed and set the timer. The flow getters stream playback, metadata, timer,
 * book-end, error, loading and buffering state to collectors.
 */
package ru.elretix.droid.dashboard.player.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import ru.elretix.droid.shared.entity.BookmarkEntity
import ru.elretix.droid.shared.entity.PlayingMetadata
import ru.elretix.droid.shared.entity.TimerInterval

interface PlayerInteractor {

    suspend fun play()

    suspend fun pause()

    /**
     * Chapter and position default to null, so a caller may pass only the book id.
     */
    suspend fun prepare(bookId: Int, chapterPosition: Int? = null, position: Long? = null)

    suspend fun playBookmark(bookmarkEntity: BookmarkEntity.Bookmark)

    fun isPlaying(): Boolean

    fun currentMetadata(): PlayingMetadata?

    fun setTimerInterval(interval: TimerInterval)

    fun changeSpeed(speed: Float)

    fun nextTrack()

    fun prevTrack()

    suspend fun pauseAndHide()

    val currentProgress: Long

    fun getCurrentSpeed(): Float

    fun seekTo(position: Long)

    fun skipForward()

    fun skipBackward()

    fun playbackStateFlow(): Flow<Boolean>

    fun metadataFlow(): Flow<PlayingMetadata?>

    /**
     * As a StateFlow, it always holds a current value that a new collector receives at once.
     */
    fun timerFlow(): StateFlow<TimerInterval?>

    fun isBookEndedFlow(): Flow<Boolean>

    fun isDataErrorFlow(): Flow<Boolean>

    fun isDataLoadingFlow(): StateFlow<Boolean>

    fun bufferingFlow(): Flow<Boolean>
}

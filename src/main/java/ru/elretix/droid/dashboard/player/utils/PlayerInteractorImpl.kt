/*
 * Bridges player commands and player state for callers. Commands go out through the media service
 * connection's transport controls, usually after an analytics event is logged. State comes back
 * from PlayerStateContainer flows mapped to booleans or PlayingMetadata. Starting a book or a
 * bookmark sends the book id as the media id, with the chapter index, position and auto-play flag
 * in a Bundle. The sleep timer is set through the connection but read from SleepTimerManager.
 */
package ru.elretix.droid.dashboard.player.utils

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import ru.elretix.droid.dashboard.player.service.connector.MediaServiceConnection
import ru.elretix.droid.dashboard.player.service.sleep_timer.SleepTimerManager
import ru.elretix.droid.dashboard.player.service.utils.PlayerService
import ru.elretix.droid.dashboard.player.service.utils.PlayerStateContainer
import ru.elretix.droid.shared.entity.BookmarkEntity
import ru.elretix.droid.shared.entity.ChapterPresentation
import ru.elretix.droid.shared.entity.PlayerSpeed
import ru.elretix.droid.shared.entity.PlayingMetadata
import ru.elretix.droid.shared.entity.TimerInterval
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.utils.getMillisecondsFromSeconds

class PlayerInteractorImpl constructor(
    context: Context,
    private val playerStateContainer: PlayerStateContainer,
    private val prefs: Prefs,
    private val mainApiClient: MainApiClient,
    private val booksRepository: BooksRepository,
    private val analysisEventsController: AnalysisEventsController,
    private val sleepTimerManager: SleepTimerManager
) : PlayerInteractor {

    /**
     * Built once per interactor from the constructor context and bound to PlayerService. It
     * receives the same playerStateContainer that the flow methods below read.
     */
    private val mediaServiceConnection = MediaServiceConnection.getInstance(
        context,
        ComponentName(context, PlayerService::class.java),
        playerStateContainer
    )

    /**
     * Position as last reported in the connection's playback state. It is read again on each
     * access.
     */
    override val currentProgress: Long
        get() = mediaServiceConnection.playbackState.position

    /**
     * The getter re-reads the controls each time. While they are null, every ?. command below is
     * skipped without any error.
     */
    private val transportControls
        get() = mediaServiceConnection.transportControls

    override suspend fun prepare(bookId: Int, chapterPosition: Int?, position: Long?) {
        // Although this method is named prepare, it sets arg_play_when_ready to true, so playback
        // starts once preparation finishes. Null chapter or position arguments leave their keys
        // out of the Bundle.
        transportControls?.prepareFromMediaId(
            bookId.toString(),
            Bundle().apply {
                chapterPosition?.let { putInt("arg_chapter_position", it) }
                position?.let { putLong("arg_position", it) }
                putBoolean("arg_play_when_ready", true)
            }
        )
    }

    /**
     * The index counts only Chapter items, because other presentation entries are filtered out
     * first. For example, with [non-chapter, Chapter A, Chapter B] and B matching on both id and
     * part, the index is 1. If no chapter matches, a NullPointerException is thrown and nothing is
     * played.
     */
    override suspend fun playBookmark(bookmarkEntity: BookmarkEntity.Bookmark) {
        // Remote chapters are always requested; they are used only when reading local chapters fails
        val chapterPosition = runCatching { booksRepository.getLocalChapters(bookmarkEntity.targetId) }
            .getOrDefault(booksRepository.getBookChapters(bookmarkEntity.targetId))
            .filterIsInstance<ChapterPresentation.Chapter>()
            .indexOfFirst { it.id == bookmarkEntity.chapter && it.partId == bookmarkEntity.part }
            .takeIf { it != -1 }
            ?: throw NullPointerException()
            
        transportControls?.playFromMediaId(
            bookmarkEntity.targetId.toString(),
            Bundle().apply {
                putInt("arg_chapter_position", chapterPosition)
                // Bookmarks store seconds, but the service receives a millisecond position.
                putLong("arg_position", bookmarkEntity.timeSecs.getMillisecondsFromSeconds())
                putBoolean("arg_play_when_ready", true)
            }
        )
    }

    override suspend fun pauseAndHide() {
        // Any failure is swallowed. If clearPlayerData throws, lastSavedBook keeps its value.
        runCatching { 
            mediaServiceConnection.clearPlayerData()
            prefs.lastSavedBook = null
        }
    }

    override fun setTimerInterval(interval: TimerInterval) {
        mediaServiceConnection.setTimer(interval)
    }

    override fun nextTrack() {
        // The analytics event is logged even when the transport controls are null.
        analysisEventsController.playerChapterForward()
        transportControls?.skipToNext()
    }

    override fun prevTrack() {
        analysisEventsController.playerChapterBackward()
        transportControls?.skipToPrevious()
    }

    /**
     * True only for STATE_PLAYING. Paused, buffering, stopped or null states all map to false.
     */
    override fun playbackStateFlow(): Flow<Boolean> =
        playerStateContainer.playbackStateFlow.map { it?.state == PlaybackStateCompat.STATE_PLAYING }

    override fun metadataFlow(): Flow<PlayingMetadata?> =
        playerStateContainer.metadataFlow.map { PlayingMetadata.fromMetadata(it) }

    override fun isDataErrorFlow(): Flow<Boolean> = playerStateContainer.isDataErrorFlow

    override fun isDataLoadingFlow(): StateFlow<Boolean> = playerStateContainer.isDataLoadingFlow

    /**
     * Any STATE_STOPPED counts as the book having ended.
     */
    override fun isBookEndedFlow(): Flow<Boolean> = playerStateContainer.playbackStateFlow.map { it?.state == PlaybackStateCompat.STATE_STOPPED }

    /**
     * A one-time snapshot of the current metadata, or null when none has been published.
     */
    override fun currentMetadata(): PlayingMetadata? =
        playerStateContainer.metadataFlow.value?.let { PlayingMetadata.fromMetadata(it) }

    override fun bufferingFlow(): Flow<Boolean> =
        playerStateContainer.playbackStateFlow.map {
            it?.state == PlaybackStateCompat.STATE_BUFFERING
        }

    /**
     * A synchronous read of the same condition that playbackStateFlow maps.
     */
    override fun isPlaying(): Boolean = playerStateContainer.playbackStateFlow.value?.state == PlaybackStateCompat.STATE_PLAYING

    override suspend fun play() {
        transportControls?.play()
        // Unlike pause, the event here is logged after the command is sent.
        analysisEventsController.playerPlayClick()
    }

    override suspend fun pause() {
        analysisEventsController.playerPauseClick()
        transportControls?.pause()
    }

    override fun seekTo(position: Long) {
        analysisEventsController.playerTimelineClick()
        transportControls?.seekTo(position)
    }

    override fun skipForward() {
        analysisEventsController.player15secForward()
        // The step size is left to the service.
        transportControls?.fastForward()
    }

    override fun skipBackward() {
        analysisEventsController.player15secBackward()
        transportControls?.rewind()
    }

    override fun changeSpeed(speed: Float) {
        analysisEventsController.playerSpeedClick()
        transportControls?.setPlaybackSpeed(speed)
    }

    /**
     * A speed of 0 from the playback state falls back to the X_1 speed value.
     */
    override fun getCurrentSpeed(): Float =
        mediaServiceConnection.playbackState.playbackSpeed.takeIf { it != 0f } ?: PlayerSpeed.X_1.value

    /**
     * Timer state is read straight from sleepTimerManager, while setTimerInterval goes through the
     * connection.
     */
    override fun timerFlow(): StateFlow<TimerInterval?> =
        sleepTimerManager.timerIntervalFlow
}

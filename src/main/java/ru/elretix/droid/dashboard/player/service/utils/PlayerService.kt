/*
 * Runs a book player as a media browser service, joining ExoPlayer to a MediaSession that
 * controllers and browsers drive. onCreate connects the lazily built session, connector and
 * player, and the connector routes prepare, search and custom commands to PlaybackPreparer.
 * PlaybackPreparer loads chapter metadata from the repository, picks a start point from extras or
 * saved history, and passes it to preparePlaylist. currentPlaylistItems is shared state:
 * preparePlaylist sets it, QueueNavigator reads descriptions from it by window index, and
 * getCurrentBookId reads the book id from its first item. The player listener reports events,
 * saves progress and drives the notification, whose listener moves the service into and out of the
 * foreground.
 */
package ru.elretix.droid.dashboard.player.service.utils

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.cache.CacheDataSource

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent

import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.player.service.metadata_provider.PlayerMediaMetadataProvider
import ru.elretix.droid.dashboard.player.service.notifications.MediaNotificationManager
import ru.elretix.droid.dashboard.player.service.sleep_timer.SleepTimerManager
import ru.elretix.droid.dashboard.player.service.source.PlayerMetadataRepository
import ru.elretix.droid.shared.entity.SavedPlayedBook
import ru.elretix.droid.shared.entity.TimerInterval
import ru.elretix.droid.shared.system.download.DownloadTracker
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.utils.toMediaSource

class PlayerService : MediaBrowserServiceCompat(), KoinComponent, CoroutineScope {

    companion object {
        const val PROGRESS_CHECK_TIMEOUT = 1000L
        /**
         * Keys in the extras Bundle that PlaybackPreparer reads: a position in ms, a chapter
         * (window) index, a playWhenReady override, and the TimerInterval parcelable used by
         * SET_TIMER.
         */
        const val ARG_POSITION = "arg_position"
        const val ARG_CHAPTER_POSITION = "arg_chapter_position"
        const val ARG_PLAY_WHEN_READY = "arg_play_when_ready"
        const val ARG_INTERVAL = "arg_interval"

        const val TAG_MEDIA_SESSION = "PlayerSession"

        /**
         * Root ids given by onGetRoot; any parent id other than the empty root is passed unchanged
         * to getBooksMediaItemsById.
         */
        const val BROWSER_ROOT_ID = "browser_root_id"
        const val BROWSER_EMPTY_ROOT_ID = "browser_empty_root_id"
        const val BROWSER_BOUGHT_ID = "browser_bought_id"
        const val BROWSER_LISTENED_ID = "browser_listened_id"

        /**
         * Custom command names matched in PlaybackPreparer.onCommand.
         */
        object Commands {
            const val CLEAR = "cmd_clear"
            const val SET_TIMER = "cmd_setTimer"
        }
    }

    /**
     * A bare launch in this service runs on the main thread as a child of job, so onDestroy
     * cancels it with job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Three separate supervisor jobs let cancelChildren clear pending timers or metadata loads
     * without touching the other groups of coroutines.
     */
    private val job = SupervisorJob()
    private val timerJob = SupervisorJob()

    private val prefs: Prefs by inject()
    private val sleepTimerManager: SleepTimerManager by inject()
    private val dataSourceFactory: CacheDataSource.Factory by inject()
    private val downloadTracker: DownloadTracker by inject()

    private val packageValidator: PackageValidator by lazy {
        PackageValidator(this, R.xml.allowed_media_browser_callers)
    }
    private val playerSourcesRepository: PlayerMetadataRepository by inject()
    /**
     * Dereferences sessionToken, so its first use must come after onCreate sets the token; the
     * first use is in the player listener.
     */
    private val notificationManager: MediaNotificationManager by lazy {
        MediaNotificationManager(
            this,
            sessionToken!!,
            PlayerNotificationListener()
        )
    }

    /**
     * The chapters now loaded into the player, in window order; cleared by the CLEAR command.
     */
    private var currentPlaylistItems: List<MediaMetadataCompat> = emptyList()

    /**
     * Prevents startForeground from being called again while the service is already in the
     * foreground.
     */
    private var isForegroundService = false

    private val mediaSession: MediaSessionCompat by lazy { mediaSession() }
    private val mediaSessionConnector: MediaSessionConnector by lazy { mediaSessionConnector() }
    /**
     * Built lazily, so exoPlayer() runs after construction, when eventListener, declared further
     * down, has already been initialised.
     */
    private val exoPlayer: SimpleExoPlayer by lazy { exoPlayer() }

    private val loadMetadataJob = SupervisorJob()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Passes media button key events from the intent on to the session's callbacks.
        MediaButtonReceiver.handleIntent(mediaSession, intent)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        super.onCreate()

        // Must be set here, before the notification manager is first created, since it reads the
        // token with !!.
        sessionToken = mediaSession.sessionToken

        mediaSessionConnector.apply {
            setPlaybackPreparer(PlaybackPreparer())
            setQueueNavigator(QueueNavigator(mediaSession))
            setPlayer(exoPlayer)
            setMediaMetadataProvider(
                PlayerMediaMetadataProvider(
                    mediaSessionConnector.mediaSession.controller
                )
            )
            // Session actions the connector publishes; the prepare actions are added separately by
            // PlaybackPreparer.
            setEnabledPlaybackActions(
                PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_REWIND or
                        PlaybackStateCompat.ACTION_FAST_FORWARD or PlaybackStateCompat.ACTION_SEEK_TO
                        or PlaybackStateCompat.ACTION_PLAY_PAUSE or
                        PlaybackStateCompat.ACTION_SET_REPEAT_MODE or PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE or
                        PlaybackStateCompat.ACTION_SET_PLAYBACK_SPEED
            )
        }
    }

    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot? {
        // Known callers get the full root with search enabled; any other caller gets the empty
        // root, whose children are always an empty list.
        val isKnownCaller = packageValidator.isKnownCaller(clientPackageName, clientUid)
        val bundle = Bundle().apply {
            putBoolean("android.media.browse.SEARCH_SUPPORTED", isKnownCaller)
        }

        return if (isKnownCaller) {
            BrowserRoot(BROWSER_ROOT_ID, bundle)
        } else {
            BrowserRoot(BROWSER_EMPTY_ROOT_ID, bundle)
        }
    }

    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        if (parentId == BROWSER_EMPTY_ROOT_ID) {
            result.sendResult(mutableListOf())
            return
        }
        // Detaching lets the result be sent later from the coroutine; returning without sending or
        // detaching is not allowed by MediaBrowserServiceCompat.
        result.detach()
        launch {
            val mediaItems =
                playerSourcesRepository.getBooksMediaItemsById(parentId, this@PlayerService)
            result.sendResult(mediaItems.toMutableList())
        }
    }

    override fun onSearch(
        query: String,
        extras: Bundle?,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        // currentBrowserInfo is only valid during this call, so the caller is checked before any
        // coroutine is launched.
        val browserInfo = currentBrowserInfo
        if (!packageValidator.isKnownCaller(browserInfo.packageName, browserInfo.uid)) {
            result.sendResult(mutableListOf())
            return
        }
        result.detach()
        launch {
            val mediaItems = playerSourcesRepository.search(query, extras ?: Bundle())
            result.sendResult(mediaItems.toMutableList())
        }
    }

    /**
     * Releases the session and the player, then cancels every job, which stops any timer, metadata
     * load or save still pending.
     */
    override fun onDestroy() {
        mediaSession.isActive = false
        mediaSession.release()

        exoPlayer.removeListener(eventListener)
        exoPlayer.release()

        job.cancel()
        timerJob.cancel()
        loadMetadataJob.cancel()
        coroutineContext.cancel()
    }

    /**
     * Stores the current book id with the player's window index and position, which are read when
     * the coroutine runs on the main thread, not at call time.
     */
    private fun saveRecentSongToStorage() {
        val currentBookId = getCurrentBookId() ?: return

        launch {
            val book =
                SavedPlayedBook(currentBookId, exoPlayer.currentWindowIndex, exoPlayer.currentPosition)
            playerSourcesRepository.saveBookProgress(book)
        }
    }

    /**
     * Merges the first item's bundle into its description extras, then reads "bundle_book_id" as
     * an Int; it gives null for an empty playlist or missing extras, and 0 if the key is absent,
     * as Bundle.getLong does.
     */
    private fun getCurrentBookId(): Int? {
        return currentPlaylistItems.firstOrNull()?.apply {
            description.extras?.putAll(bundle)
        }?.description?.extras?.getLong("bundle_book_id")?.toInt()
    }

    /**
     * Any running countdown is cancelled first, so only the newest interval applies.
     */
    private fun setTimer(interval: TimerInterval) {
        timerJob.cancelChildren()
        sleepTimerManager.setTimerInvervalValue(interval)
        when (interval) {
            // CHAPTER_END is only stored; onPositionDiscontinuityForTimer acts on it.
            TimerInterval.CHAPTER_END -> Unit
            TimerInterval.DISABLE -> {
                sleepTimerManager.setTimerInvervalValue(null)
            }
            else -> {
                launch(timerJob) {
                    // Counts up in one-second steps until time reaches interval.value; for a value
                    // of 1500 the loop runs twice (1000, then 2000), so playback pauses after
                    // about two seconds.
                    var time = 0L

                    while (time < interval.value) {
                        time += 1000L
                        delay(1000L)
                    }

                    // Launched under job rather than timerJob, so a later cancelChildren on
                    // timerJob cannot cancel the pause.
                    launch(job) {
                        exoPlayer.pause()
                    }

                    sleepTimerManager.setTimerInvervalValue(null)
                }
            }
        }
    }

    private inner class PlaybackPreparer : MediaSessionConnector.PlaybackPreparer {

        override fun onPrepare(playWhenReady: Boolean) {
            // Resumes the book saved in prefs at its saved chapter and position; does nothing if
            // none is saved.
            val lastSavedBook = prefs.lastSavedBook ?: return
            val mediaId = lastSavedBook.bookId.toString()
            val extras = Bundle().apply {
                putInt(ARG_CHAPTER_POSITION, lastSavedBook.chapterPosition)
                putLong(ARG_POSITION, lastSavedBook.position)
            }
            onPrepareFromMediaId(mediaId, playWhenReady, extras)
        }

        override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
            // containsKey tells an absent key from a stored zero, since getLong and getInt return
            // 0 for missing keys.
            var requiredPosition = extras?.takeIf { it.containsKey(ARG_POSITION) }?.getLong(
                ARG_POSITION
            )
            var requiredChapterPosition = extras?.takeIf { it.containsKey(ARG_CHAPTER_POSITION) }?.getInt(
                ARG_CHAPTER_POSITION
            )

            // A different book pauses the current one before loading; the same book with no
            // requested position keeps playing untouched. mediaId must parse as an Int or toInt
            // throws.
            val currentBookId = getCurrentBookId()
            if (currentBookId != null) {
                if (currentBookId != mediaId.toInt()) {
                    exoPlayer.pause()
                } else if (requiredPosition == null && requiredChapterPosition == null) {
                    return
                }
            }

            // Cancels any earlier load still running, so only the newest request prepares the
            // player.
            loadMetadataJob.cancelChildren()
            launch(loadMetadataJob) {
                // Runs before the playlist is replaced, so it records progress for the book that
                // is being left.
                saveRecentSongToStorage()
                val metadataList = withContext(Dispatchers.IO) {
                    playerSourcesRepository.getMetadataList(mediaId.toInt())
                }

                // Only when the caller gave neither position does saved history supply both; with
                // no history, playback starts at chapter 0, 0 ms.
                if (requiredPosition == null && requiredChapterPosition == null) {
                    playerSourcesRepository.getBookHistory(mediaId.toInt())?.let { history ->
                        requiredPosition = history.position
                        requiredChapterPosition = history.chapterPosition
                    }
                }

                preparePlaylist(
                    metadataList = metadataList,
                    windowPosition = requiredChapterPosition,
                    playbackStartPositionMs = requiredPosition ?: 0L,
                    playWhenReady = extras?.takeIf { it.containsKey(ARG_PLAY_WHEN_READY) }?.getBoolean(ARG_PLAY_WHEN_READY) ?: playWhenReady
                )
            }
        }

        /**
         * Runs on the main thread; results whose media id is not numeric are dropped, and the
         * chapters of all matched books are joined into one playlist.
         */
        override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {
            launch {
                val playList = playerSourcesRepository
                    .search(query, extras ?: Bundle.EMPTY)
                    .mapNotNull { mediaItem ->
                        mediaItem.mediaId?.toIntOrNull()?.let {
                            playerSourcesRepository.getMetadataList(it)
                        }
                    }.flatten()

                // An empty search result leaves the player as it was.
                if (playList.isNotEmpty()) {
                    preparePlaylist(
                        metadataList = playList,
                        windowPosition = 0,
                        playbackStartPositionMs = 0L,
                        playWhenReady = playWhenReady
                    )
                }
            }
        }

        /**
         * Returns true for every command, unknown ones included; false only when SET_TIMER comes
         * without an interval.
         */
        override fun onCommand(
            player: Player,
            controlDispatcher: ControlDispatcher,
            command: String,
            extras: Bundle?,
            cb: ResultReceiver?
        ): Boolean {
            when (command) {
                Commands.CLEAR -> {
                    // Cleared first, so getCurrentBookId returns null afterwards and the next
                    // prepare always loads.
                    currentPlaylistItems = emptyList()
                    exoPlayer.stop()
                    exoPlayer.clearMediaItems()
                }
                Commands.SET_TIMER -> {
                    val interval = extras?.getParcelable<TimerInterval>(ARG_INTERVAL) ?: return false
                    setTimer(interval)
                }
            }

            return true
        }

        override fun getSupportedPrepareActions(): Long {
            // The PLAY_ variants are listed so that play-from-id and play-from-search requests
            // also reach this preparer.
            return PlaybackStateCompat.ACTION_PREPARE or
                    PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or
                    PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH or
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                    PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
        }

        /**
         * Preparing from a URI is advertised nowhere and does nothing.
         */
        override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) = Unit
    }

    /**
     * A null window index becomes 0. The media source is rebuilt only when the list differs by
     * equals from the loaded one; otherwise the player just seeks within the current source.
     */
    private fun preparePlaylist(
        metadataList: List<MediaMetadataCompat>,
        windowPosition: Int?,
        playbackStartPositionMs: Long,
        playWhenReady: Boolean
    ) {
        val chapterPosition = windowPosition ?: 0
        if (currentPlaylistItems != metadataList) {
            currentPlaylistItems = metadataList
            // The current downloads are passed into toMediaSource along with the cache data source
            // factory.
            val downloads = downloadTracker.loadDownloads()
            val mediaSource = metadataList.toMediaSource(
                dataSourceFactory,
                downloads,
                LoadErrorHandlingPolicy()
            )
            exoPlayer.apply {
                this.playWhenReady = playWhenReady
                setMediaSource(mediaSource)
                prepare()
                // Seeks after prepare; chapterPosition is a window index within metadataList.
                seekTo(chapterPosition, playbackStartPositionMs)
            }
        } else {
            exoPlayer.apply {
                this.playWhenReady = playWhenReady
                seekTo(chapterPosition, playbackStartPositionMs)
            }
        }
    }

    private fun exoPlayer(): SimpleExoPlayer {
        return SimpleExoPlayer.Builder(applicationContext).build().apply {
            // Marks the audio as speech and lets the player handle audio focus itself (the true
            // argument).
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(C.CONTENT_TYPE_SPEECH)
                    .setUsage(C.USAGE_MEDIA)
                    .build(), true
            )

            // Pauses playback when audio output becomes noisy, for example when headphones are
            // unplugged.
            setHandleAudioBecomingNoisy(true)

            addListener(eventListener)
        }
    }

    private fun mediaSessionConnector(): MediaSessionConnector {
        return MediaSessionConnector(mediaSession)
    }

    private fun mediaSession(): MediaSessionCompat {
        return MediaSessionCompat(this, TAG_MEDIA_SESSION).apply {
            // Tapping the session opens the app's launch activity; the intent is null if the
            // package has none.
            val sessionActivityPendingIntent =
                packageManager?.getLaunchIntentForPackage(packageName)?.let { sessionIntent ->
                    PendingIntent.getActivity(
                        this@PlayerService, 0, sessionIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }
            setSessionActivity(sessionActivityPendingIntent)

            // Routes media button presses to MediaButtonReceiver, which passes them back to this
            // service's onStartCommand.
            val initIntent = Intent(
                Intent.ACTION_MEDIA_BUTTON,
                null,
                applicationContext,
                MediaButtonReceiver::class.java
            )
            val mediaButtonIntent = PendingIntent.getBroadcast(
                applicationContext, 0, initIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            setMediaButtonReceiver(mediaButtonIntent)

            isActive = true
        }
    }

    private val eventListener = object : Player.Listener {
        @Deprecated("Deprecated in Java")
        override fun onPlayerStateChanged(
            playWhenReady: Boolean, playbackState: Int
        ) {
            // The position is read on the main thread before switching to IO, since the player is
            // accessed from its application thread.
            val currentPosition = exoPlayer.currentPosition
            launch(Dispatchers.IO) {
                playerSourcesRepository.sendPlayerEvent(
                    playbackState,
                    currentPosition,
                    playWhenReady
                )
            }

            // Progress is saved on every state change.
            saveRecentSongToStorage()

            when (playbackState) {
                Player.STATE_BUFFERING, Player.STATE_READY -> {
                    notificationManager.showNotificationForPlayer(
                        exoPlayer
                    )
                    // Ready but paused: the service leaves the foreground but keeps the
                    // notification, and the flag is reset so the next ongoing notification can
                    // re-enter it.
                    if (playbackState == Player.STATE_READY && !playWhenReady) {
                        stopForeground(false)
                        isForegroundService = false
                    }
                }
                else -> {
                    // Idle and ended states remove the notification.
                    notificationManager.hideNotification()
                }
            }
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            onPositionDiscontinuityForTimer(
                oldPosition.windowIndex,
                newPosition.windowIndex,
                reason
            )
            super.onPositionDiscontinuity(oldPosition, newPosition, reason)
        }
    }

    /**
     * Pauses only on an automatic move to a later window while the timer is CHAPTER_END; from
     * window 2 to 3 by auto transition it pauses, a user seek or a wrap to window 0 does not. The
     * value stays CHAPTER_END, so this pauses at every chapter end until it is changed.
     */
    private fun onPositionDiscontinuityForTimer(
        oldWindow: Int,
        newWindow: Int,
        reason: Int
    ) {
        if (reason != Player.DISCONTINUITY_REASON_AUTO_TRANSITION) return
        if (oldWindow >= newWindow) return
        if (sleepTimerManager.timerIntervalFlow.value != TimerInterval.CHAPTER_END) return
        exoPlayer.pause()
    }

    private inner class QueueNavigator(
        mediaSession: MediaSessionCompat
    ) : TimelineQueueNavigator(mediaSession) {

        /**
         * windowIndex indexes currentPlaylistItems, which matches the player's windows because
         * preparePlaylist builds the source from that list.
         */
        override fun getMediaDescription(
            player: Player,
            windowIndex: Int
        ): MediaDescriptionCompat {
            return currentPlaylistItems[windowIndex].apply {
                description.extras?.putAll(bundle)
            }.description
        }
    }

    private inner class PlayerNotificationListener :
        PlayerNotificationManager.NotificationListener {

        override fun onNotificationPosted(
            notificationId: Int,
            notification: Notification,
            ongoing: Boolean
        ) {
            // Starts the service as started before promoting it, so it outlives unbinding; any
            // exception from either call is discarded by runCatching, and the flag is set either
            // way.
            if (ongoing && !isForegroundService) {
                runCatching {
                    ContextCompat.startForegroundService(
                        applicationContext,
                        Intent(applicationContext, this@PlayerService.javaClass)
                    )

                    startForeground(notificationId, notification)
                }
                isForegroundService = true
            }
        }

        override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
            // Removes the notification, leaves the foreground and stops the service.
            stopForeground(true)
            isForegroundService = false
            stopSelf()
        }
    }
}

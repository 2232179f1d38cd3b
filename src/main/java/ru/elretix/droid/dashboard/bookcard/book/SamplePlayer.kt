/*
 * Streams one audio sample from a URL through a lazily built ExoPlayer and reports play state and
 * progress to a listener. Callers obtain it through create, which fills the context and listener,
 * before calling setSampleUrl. setSampleUrl builds the player once and starts a main-thread
 * coroutine that polls position every second. playPause toggles playWhenReady, and destroy
 * releases the player and stops polling, after which setSampleUrl can build a fresh player.
 */
package ru.elretix.droid.dashboard.bookcard.book

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * The constructor is private because context and listener are lateinit, and any method that reads
 * them before create sets them throws UninitializedPropertyAccessException.
 */
class SamplePlayer private constructor() : CoroutineScope {

    interface SamplePlayerListener {
        fun onPlayBackStateChanged(isPlaying: Boolean)
        fun onProgressChanged(progress: Long, total: Long)
    }

    private var exoPlayer: SimpleExoPlayer? = null
    private lateinit var context: Context
    private lateinit var listener: SamplePlayerListener
    /**
     * Polling coroutines are children of this job, so destroy can cancel them while the job stays
     * active for later launches.
     */
    private val job = SupervisorJob()

    companion object {
        fun create(
            context: Context,
            listener: SamplePlayerListener
        ): SamplePlayer {
            return SamplePlayer().also {
                it.context = context
                it.listener = listener
            }
        }
    }

    fun setSampleUrl(url: String) {
        // While a player exists, further calls are ignored, so a different URL takes effect only
        // after destroy.
        if (exoPlayer == null) {
            val userAgent = Util.getUserAgent(context, "mediaPlayerSample")
            val dataSourceFactory = DefaultDataSourceFactory(context, userAgent)
            val sampleSource = ProgressiveMediaSource
                .Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(url)))
            val sourceFactory: MediaSourceFactory =
                DefaultMediaSourceFactory(dataSourceFactory)

            exoPlayer = SimpleExoPlayer.Builder(context)
                .setMediaSourceFactory(sourceFactory).build().apply {
                    addMediaSource(sampleSource)
                    prepare()
                    addListener(object : Player.EventListener {
                        override fun onPlayerStateChanged(
                            playWhenReady: Boolean,
                            playbackState: Int
                        ) {
                            // Reports true only when playback is requested and the player is
                            // ready, so paused or buffering states report false.
                            listener.onPlayBackStateChanged(playWhenReady && playbackState == Player.STATE_READY)
                        }
                    })
                }
            // Reports playback progress once a second until cancelled
            launch {
                while (true) {
                    // Once destroy sets the player to null, this skips reporting.
                    exoPlayer?.run {
                        listener.onProgressChanged(
                            currentPosition,
                            if (duration > 0) duration else 0
                        )
                    }
                    delay(1000)
                }
            }

        }
    }

    fun playPause() {
        exoPlayer?.let {
            it.playWhenReady = !it.playWhenReady
        }
    }

    fun destroy() {
        exoPlayer?.playWhenReady = false
        exoPlayer?.release()
        exoPlayer = null
        // Uses cancelChildren rather than cancel so the scope can launch a new polling loop later.
        coroutineContext.job.cancelChildren()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
}

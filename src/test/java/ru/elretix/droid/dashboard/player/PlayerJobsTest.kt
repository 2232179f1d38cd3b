package ru.elretix.droid.dashboard.player

import android.app.Application
import android.content.Intent
import android.os.Process
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import ru.elretix.droid.AppTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.AppDriver
import ru.elretix.droid.dashboard.player.service.source.PlayerMetadataRepository
import ru.elretix.droid.dashboard.player.service.utils.PlayerService
import ru.elretix.droid.dashboard.player.service.utils.PlayerStateContainer
import ru.elretix.droid.shared.entity.PlayingMetadata
import ru.elretix.droid.shared.repos.AuthRepository
import ru.elretix.droid.shared.repos.BookmarksRepository
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.system.download.DownloadMediaService
import java.nio.file.Path

/** Jobs 29–38 through PlayerService, PlayerFeature and PlayerMetadataRepository against the stand-in server. */
@RunWith(AppTestRunner::class)
class PlayerJobsTest {

    @get:Rule
    val backend = BackendRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    private val driver = AppDriver()

    private fun <T> call(block: suspend () -> T): T = driver.call(block)

    private fun await(what: String, condition: () -> Boolean) = driver.await(what, condition)

    /** A private field, looked up through the superclasses; a `by lazy` property gives its value. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T {
        var type: Class<*>? = javaClass
        while (type != null) {
            val field = type.declaredFields.firstOrNull { it.name == name || it.name == "$name\$delegate" }
            if (field != null) return field.apply { isAccessible = true }.get(this).let { if (it is Lazy<*>) it.value else it } as T
            type = type.superclass
        }
        throw NoSuchFieldException(name)
    }

    /**
     * Job 29: a play request for book 101, with extras as a media browser sends them, builds the session queue from
     * its playlist and starts at the chapter asked for; seek and speed reach the player.
     */
    @Test
    fun chapterPlaysFromSessionRequest() {
        val controller = Robolectric.buildService(PlayerService::class.java).create()
        val service = controller.get()
        val session = service.field<MediaSessionCompat>("mediaSession").field<Any>("mImpl")
        val player = service.field<SimpleExoPlayer>("exoPlayer")
        val callback = session.javaClass.getMethod("getCallback").invoke(session) as MediaSessionCompat.Callback

        callback.onPlayFromMediaId("101", bundleOf("arg_chapter_position" to 1))
        await("the playlist") { player.mediaItemCount == 3 }
        val queue = session.field<List<MediaSessionCompat.QueueItem>>("mQueue")
        assertEquals(listOf("The light", "The storm", "Morning"), queue.map { it.description.title.toString() })
        assertEquals(1, player.currentWindowIndex)
        assertEquals(true, player.playWhenReady)

        callback.onSeekTo(4_000)
        callback.onSetPlaybackSpeed(1.5f)
        await("position and speed") { player.currentPosition in 4_000L..6_000L && player.playbackParameters.speed == 1.5f }
        controller.destroy()
    }

    /** Jobs 30, 33, 35: the full player adds a bookmark on the server and asks the download service for the chapter. */
    @Test
    fun playerAddsBookmarkAndDownloadsChapter() {
        call { get<AuthRepository>().signIn("reader@example.com", "secret1") }
        val feature = get<PlayerFeature>()
        feature.accept(PlayerFeature.Msg.SetBookData(PlayingMetadata(1002, 101, 11, "The Lighthouse Keeper", "The storm", "", "", "", 15_000)))
        await("the playing chapter") { feature.getState().value.chapter?.id == 1002 }

        feature.accept(PlayerFeature.Msg.AddBookmark)
        await("the bookmark shown") { feature.getState().value.bookmarks.size == 1 }
        assertEquals(listOf(1002), call { get<BookmarksRepository>().getBookmarks(101) }.map { it.chapter })

        feature.accept(PlayerFeature.Msg.DownloadClick(app))
        val url = feature.getState().value.chapter!!.url
        val started = mutableListOf<Intent>()
        await("the download request") {
            generateSequence { shadowOf(app).nextStartedService }.forEach { started += it }
            started.any {
                it.component?.className == DownloadMediaService::class.java.name &&
                        it.getParcelableExtra<DownloadRequest>(DownloadService.KEY_DOWNLOAD_REQUEST)?.uri.toString() == url
            }
        }
    }

    /** Session metadata of chapter 1001 of book 101, as the service publishes it. */
    private fun playing() = MediaMetadataCompat.Builder()
        .putLong(PlayingMetadata.BUNDLE_BOOK_ID, 101).putLong(PlayingMetadata.BUNDLE_PART_ID, 11)
        .putLong(PlayingMetadata.BUNDLE_CHAPTER_ID, 1001).putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 12_000)
        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, "The Lighthouse Keeper")
        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "The light")
        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Clara Winters")
        .build()

    /** Jobs 31, 37: the mini player shows the playing book; once the book has ended it opens the afterbook screen. */
    @Test
    fun miniPlayerOpensAfterbookWhenBookEnded() {
        driver.launch(R.id.dashboard_item_showcase, login = false)
        val state = get<PlayerStateContainer>()
        state.onMetadataChanged(playing())
        driver.await("the mini player") {
            driver.activity.supportFragmentManager.findFragmentById(R.id.fl_player)!!.requireView()
                .findViewById<TextView>(R.id.tv_book_name)!!.text == "The Lighthouse Keeper"
        }
        state.playbackStateChanged(PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_STOPPED, 0, 1f).build())
        driver.step()
        driver.click(R.id.cl_player)
        driver.await("the afterbook screen") { driver.shows(app.getString(R.string.afterbook_title, "The Lighthouse Keeper")) }
    }

    /** Job 34: a player event the server does not take is queued, and sent once it is back. */
    @Test
    fun listeningStatisticQueuedAndResent() {
        get<PlayerStateContainer>().onMetadataChanged(playing())
        val port = backend.server.port()
        backend.server.stop()
        call { get<PlayerMetadataRepository>().sendPlayerEvent(Player.STATE_READY, 5_000, true) }
        assertEquals(listOf(101), get<Prefs>().booksWithNoSentStat.map { it.bookId })

        backend.server = stubs.droidserver.DroidServer.start(port, Path.of("stubs/droid-server/data"))
        call { get<BooksRepository>().checkUnsentStats() }
        assertEquals(emptyList<Any>(), get<Prefs>().booksWithNoSentStat)
    }

    /** Job 38: the media browser's root is for this app only; its bought-books node and search list the user's books. */
    @Test
    fun mediaBrowserListsBoughtBooks() {
        val controller = Robolectric.buildService(PlayerService::class.java).create()
        val service = controller.get()
        assertEquals(PlayerService.BROWSER_ROOT_ID, service.onGetRoot(app.packageName, Process.myUid(), null)?.rootId)
        assertEquals(PlayerService.BROWSER_EMPTY_ROOT_ID, service.onGetRoot("com.example.other", 12_345, null)?.rootId)
        controller.destroy()

        call { get<AuthRepository>().signIn("reader@example.com", "secret1") }
        backend.server.grantPurchase("reader@example.com", 102, "t102")
        val repository = get<PlayerMetadataRepository>()
        val bought = call { repository.getBooksMediaItemsById(PlayerService.BROWSER_BOUGHT_ID, app) }
        assertEquals(listOf("Northern Roads"), bought.map { it.description.title.toString() })
        val found = call { repository.search("northern", bundleOf()) }
        assertEquals(listOf("102"), found.map { it.mediaId })
    }
}

/*
 * Drives the audiobook player by several routes: straight through PlayerService's media-session
 * callback, through the UI (book card, mini player, full player, chapters sheet, read-along),
 * through PlayerFeature messages, and through PlayerMetadataRepository. The shared state is the
 * PlayerStateContainer held in Koin; tests read its metadata and playback-state flows or collect
 * them. The service's private fields are reached by reflection. Tests that use the app's media
 * connection install the two shadows at the end of the file. With them, controller transport calls
 * reach the session callback in-process, and session state and metadata are pushed back to the
 * registered controllers.
 */
package ru.elretix.droid.dashboard.player

import android.app.Application
import android.content.Intent
import android.content.pm.ParceledListSlice
import android.media.MediaMetadata
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionControllerCallback
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.ParcelableListBinder
import android.media.session.PlaybackState
import android.os.Binder
import android.os.Bundle
import android.os.Process
import android.view.View
import android.webkit.WebView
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaSessionManager
import ru.elretix.droid.AppTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.AppDriver
import ru.elretix.droid.dashboard.player.service.source.PlayerMetadataRepository
import ru.elretix.droid.dashboard.player.service.utils.PlayerService
import ru.elretix.droid.dashboard.player.service.utils.PlayerStateContainer
import ru.elretix.droid.shared.entity.PlayingMetadata
import ru.elretix.droid.shared.entity.getNext
import ru.elretix.droid.shared.repos.AuthRepository
import ru.elretix.droid.shared.repos.BookmarksRepository
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.system.download.DownloadMediaService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

/** The player through PlayerService, PlayerFeature and PlayerMetadataRepository against the stand-in server. */
@RunWith(AppTestRunner::class)
class PlayerJobsTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * The Application context supplies string resources, the package name and the record of
     * started services; UI work goes through driver instead.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Resolves T from Koin's GlobalContext, so the tests get the same instances the app uses; Koin
     * throws if T has no definition.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    private val driver = AppDriver()

    /**
     * Runs a suspend block through AppDriver and returns its result, so repository calls can be
     * made straight from the test.
     */
    private fun <T> call(block: suspend () -> T): T = driver.call(block)

    private fun await(what: String, condition: () -> Boolean) = driver.await(what, condition)

    /** A private field, looked up through the superclasses; a `by lazy` property gives its value. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T {
        // The walk starts at the runtime class and climbs superclasses, so a private field
        // declared in a base class is still found.
        var type: Class<*>? = javaClass
        while (type != null) {
            // A delegated property keeps its value in a field with the $delegate suffix, so both
            // spellings are matched.
            val field = type.declaredFields.firstOrNull { it.name == name || it.name == "$name\$delegate" }
            // A Lazy holder is unwrapped, which forces its initializer if it has not run yet; the
            // first match going upward wins.
            if (field != null) return field.apply { isAccessible = true }.get(this).let { if (it is Lazy<*>) it.value else it } as T
            type = type.superclass
        }
        // Reached only when no class up to Object declares either name.
        throw NoSuchFieldException(name)
    }

    /**
     * A play request for book 101, with extras as a media browser sends them, builds the session queue from
     * its playlist and starts at the chapter asked for; seek and speed reach the player.
     */
    @Test
    fun chapterPlaysFromSessionRequest() {
        // create() runs onCreate, which is what builds the media session and the ExoPlayer that
        // are read below.
        val controller = Robolectric.buildService(PlayerService::class.java).create()
        val service = controller.get()
        // The compat session keeps its queue and callback on the implementation object in mImpl,
        // so both are read from there.
        val session = service.field<MediaSessionCompat>("mediaSession").field<Any>("mImpl")
        val player = service.field<SimpleExoPlayer>("exoPlayer")
        // getCallback is looked up on the implementation's runtime class, so calls made on the
        // returned Callback go exactly where a media browser's request would.
        val callback = session.javaClass.getMethod("getCallback").invoke(session) as MediaSessionCompat.Callback

        // The media id is the book id as text. The chapter_position extra of 1 asks for the second
        // chapter, index 1.
        callback.onPlayFromMediaId("101", bundleOf("arg_chapter_position" to 1))
        // The playlist loads asynchronously; three media items mean all chapters are in the player
        // before anything is asserted.
        await("the playlist") { player.mediaItemCount == 3 }
        val queue = session.field<List<MediaSessionCompat.QueueItem>>("mQueue")
        assertEquals(listOf("The light", "The storm", "Morning"), queue.map { it.description.title.toString() })
        // Window index 1 is the second queue entry, The storm, which matches the chapter position
        // sent in the extras.
        assertEquals(1, player.currentWindowIndex)
        assertEquals(true, player.playWhenReady)

        callback.onSeekTo(4_000)
        callback.onSetPlaybackSpeed(1.5f)
        // The position is checked in a 4000 to 6000 ms window, not exactly, because playback keeps
        // moving between the seek and each poll; the speed is compared exactly.
        await("position and speed") { player.currentPosition in 4_000L..6_000L && player.playbackParameters.speed == 1.5f }
        // Destroying the service releases the player and session it built in create().
        controller.destroy()
    }

    /**
     * This is null until something has published metadata, so playingChapter is null then too.
     */
    private fun nowPlaying() = get<PlayerStateContainer>().metadataFlow.value

    private fun playingChapter() = nowPlaying()?.getLong(PlayingMetadata.BUNDLE_CHAPTER_ID)

    private fun playbackState() = get<PlayerStateContainer>().playbackStateFlow.value?.state

    /**
     * Taps Listen on the card of book 101, owned by the reader, waits for it to play and pauses it in the mini
     * player: Robolectric's audio track takes a chapter at once, so a playing book ends within seconds.
     */
    private fun listenFromCard() {
        // The purchase makes the reader own book 101, so the card offers Listen rather than a
        // purchase.
        backend.server.grantPurchase("reader@example.com", 101, "t101")
        driver.launch(R.id.dashboard_item_showcase)
        driver.clickText("The Lighthouse Keeper")
        // Navigation after clickText is asynchronous; the card counts as open only when the top
        // fragment shows this book's name.
        driver.await("the card") {
            driver.top()?.view?.findViewById<TextView>(R.id.tv_book_name)?.text == "The Lighthouse Keeper"
        }
        driver.click(R.id.btn_lister)
        // Both the book id and STATE_PLAYING must match, so stale metadata from another book
        // cannot satisfy the wait.
        driver.await("the book playing") { nowPlaying()?.getLong(PlayingMetadata.BUNDLE_BOOK_ID) == 101L && playbackState() == PlaybackStateCompat.STATE_PLAYING }
        // Pausing here means every caller continues from STATE_PAUSED, whatever happened to the
        // chapter in the meantime.
        driver.click(R.id.btn_play_pause)
        driver.await("paused") { playbackState() == PlaybackStateCompat.STATE_PAUSED }
    }

    /** Listen on the card plays through the app's media connection; the mini player pauses and resumes. */
    @Test
    @Config(shadows = [ShadowMediaSessionService::class, ShadowSessionController::class])
    fun chapterPlaysFromBookCardAndMiniPlayer() {
        listenFromCard()
        // The mini player lives in the activity's fl_player container; !! makes a missing fragment
        // or view fail the poll.
        driver.await("the mini player") {
            driver.activity.supportFragmentManager.findFragmentById(R.id.fl_player)!!.requireView()
                .findViewById<TextView>(R.id.tv_book_name)!!.text == "The Lighthouse Keeper"
        }
        val states = mutableListOf<Int?>()
        // Collecting on Dispatchers.Unconfined records every emission as it happens. A single read
        // of the latest value could miss a short STATE_PLAYING, because a playing chapter ends
        // within seconds.
        val seen = CoroutineScope(Dispatchers.Unconfined).launch { get<PlayerStateContainer>().playbackStateFlow.collect { states += it?.state } }
        driver.click(R.id.btn_play_pause)
        driver.await("playing again") { PlaybackStateCompat.STATE_PLAYING in states }
        // Cancelling stops the collector so it does not outlive the test.
        seen.cancel()
    }

    /** The chapters sheet of the full player lists the book's chapters; the one tapped plays. */
    @Test
    @Config(shadows = [ShadowMediaSessionService::class, ShadowSessionController::class])
    fun chapterPickedInChaptersSheetPlays() {
        listenFromCard()
        // The pick is always a chapter other than the one playing. If 1001 plays, Morning (1003)
        // is tapped; otherwise The light (1001). A later appearance of that id therefore proves
        // the tap changed the chapter.
        val (title, id) = if (playingChapter() == 1001L) "Morning" to 1003L else "The light" to 1001L
        // Chapter ids are gathered from every metadata emission, for the same reason the play
        // states are gathered in the previous test.
        val chapters = mutableListOf<Long?>()
        val seen = CoroutineScope(Dispatchers.Unconfined).launch {
            get<PlayerStateContainer>().metadataFlow.collect { chapters += it?.getLong(PlayingMetadata.BUNDLE_CHAPTER_ID) }
        }
        // cl_player opens the full player, and btn_content opens its chapters sheet, where the
        // title is then tapped.
        driver.click(R.id.cl_player)
        driver.click(R.id.btn_content)
        driver.clickText(title)
        driver.await("the chapter picked playing") { id in chapters }
        seen.cancel()
    }

    /** Read-along from the full player shows the playing chapter's text; a bigger font is kept and sent to the page. */
    @Test
    @Config(shadows = [ShadowMediaSessionService::class, ShadowSessionController::class])
    fun readAlongShowsChapterTextAndKeepsFontSize() {
        listenFromCard()
        driver.click(R.id.cl_player)
        driver.click(R.id.btn_read)
        val page = driver.view<WebView>(R.id.webView)
        // playingChapter is read again on each poll, so the expected URL always follows the
        // chapter that is playing.
        driver.await("the chapter's text") { page.url.orEmpty().contains("/media/text/101/${playingChapter()}.html") }
        val before = get<Prefs>().readerProperties.fontSize
        driver.click(R.id.btn_properties)
        // tv_bigger sits in the properties panel that btn_properties has just opened.
        driver.view<View>(R.id.tv_bigger).performClick()
        val size = get<Prefs>().readerProperties.fontSize
        // One tap moves the stored size exactly one step, to before.getNext().
        assertEquals(before.getNext(), size)
        // The new size reaches the page as a javascript: URL that calls AudioBook.setFontSize with
        // the size's value; the shadow records this as the last loaded URL.
        assertEquals("javascript:AudioBook.setFontSize(${size.value})", shadowOf(page).lastLoadedUrl)
    }

    /** The full player adds a bookmark on the server and asks the download service for the chapter. */
    @Test
    fun playerAddsBookmarkAndDownloadsChapter() {
        // Signs in through the repository; this test opens no activity and drives PlayerFeature
        // directly.
        call { get<AuthRepository>().signIn("reader@example.com", "secret1") }
        val feature = get<PlayerFeature>()
        // Sets chapter 1002 of book 101 as playing; the feature then loads the chapter and reports
        // it in its state.
        feature.accept(PlayerFeature.Msg.SetBookData(PlayingMetadata(1002, 101, 11, "The Lighthouse Keeper", "The storm", "", "", "", 15_000)))
        await("the playing chapter") { feature.getState().value.chapter?.id == 1002 }

        feature.accept(PlayerFeature.Msg.AddBookmark)
        await("the bookmark shown") { feature.getState().value.bookmarks.size == 1 }
        // The server's bookmark list for book 101 must hold exactly one bookmark, on chapter 1002.
        assertEquals(listOf(1002), call { get<BookmarksRepository>().getBookmarks(101) }.map { it.chapter })

        feature.accept(PlayerFeature.Msg.DownloadClick(app))
        // The download request is expected to carry this chapter URL as its uri.
        val url = feature.getState().value.chapter!!.url
        val started = mutableListOf<Intent>()
        await("the download request") {
            // nextStartedService removes each intent it returns, so the intents are kept in
            // started, and a match drained on an earlier poll is not lost; generateSequence stops
            // at the first null.
            generateSequence { shadowOf(app).nextStartedService }.forEach { started += it }
            started.any {
                // An intent matches only if it targets DownloadMediaService and its
                // DownloadRequest uri equals the chapter URL.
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

    /** The mini player shows the playing book; once the book has ended it opens the afterbook screen. */
    @Test
    fun miniPlayerOpensAfterbookWhenBookEnded() {
        // login = false launches without a sign-in; the mini player here is fed only by the
        // metadata pushed below.
        driver.launch(R.id.dashboard_item_showcase, login = false)
        val state = get<PlayerStateContainer>()
        // The metadata goes straight into the container that the mini player observes, with no
        // service or session involved.
        state.onMetadataChanged(playing())
        driver.await("the mini player") {
            driver.activity.supportFragmentManager.findFragmentById(R.id.fl_player)!!.requireView()
                .findViewById<TextView>(R.id.tv_book_name)!!.text == "The Lighthouse Keeper"
        }
        // STATE_STOPPED marks the book as ended; step lets the app handle the new state before the
        // tap.
        state.playbackStateChanged(PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_STOPPED, 0, 1f).build())
        driver.step()
        // With the book ended, a tap on the mini player opens the afterbook screen instead of the
        // full player.
        driver.click(R.id.cl_player)
        driver.await("the afterbook screen") { driver.shows(app.getString(R.string.afterbook_title, "The Lighthouse Keeper")) }
    }

    /** A player event the server does not take is queued, and sent once it is back. */
    @Test
    fun listeningStatisticQueuedAndResent() {
        // The playing metadata tells sendPlayerEvent which book the event belongs to.
        get<PlayerStateContainer>().onMetadataChanged(playing())
        // The port is kept so the server can be restarted at the same address the app already
        // uses.
        val port = backend.server.port()
        backend.server.stop()
        // With the server stopped the event cannot be sent, so it is queued in Prefs under book
        // 101.
        call { get<PlayerMetadataRepository>().sendPlayerEvent(Player.STATE_READY, 5_000, true) }
        assertEquals(listOf(101), get<Prefs>().booksWithNoSentStat.map { it.bookId })

        // A fresh server starts on the same port from the same data directory and replaces
        // backend.server.
        backend.server = stubs.droidserver.DroidServer.start(port, Path.of("stubs/droid-server/data"))
        // checkUnsentStats resends the queued event; the list becomes empty only once the server
        // has accepted it.
        call { get<BooksRepository>().checkUnsentStats() }
        assertEquals(emptyList<Any>(), get<Prefs>().booksWithNoSentStat)
    }

    /** The media browser's root is for this app only; its bought-books node and search list the user's books. */
    @Test
    fun mediaBrowserListsBoughtBooks() {
        val controller = Robolectric.buildService(PlayerService::class.java).create()
        val service = controller.get()
        // Only this app's own package, with this process's uid, gets BROWSER_ROOT_ID; any other
        // caller gets BROWSER_EMPTY_ROOT_ID.
        assertEquals(PlayerService.BROWSER_ROOT_ID, service.onGetRoot(app.packageName, Process.myUid(), null)?.rootId)
        assertEquals(PlayerService.BROWSER_EMPTY_ROOT_ID, service.onGetRoot("com.example.other", 12_345, null)?.rootId)
        controller.destroy()

        // The browser listing below goes straight to the repository; the sign-in lets it fetch the
        // reader's own books.
        call { get<AuthRepository>().signIn("reader@example.com", "secret1") }
        backend.server.grantPurchase("reader@example.com", 102, "t102")
        val repository = get<PlayerMetadataRepository>()
        val bought = call { repository.getBooksMediaItemsById(PlayerService.BROWSER_BOUGHT_ID, app) }
        // Only book 102 is granted in this test, so the bought node lists that book alone.
        assertEquals(listOf("Northern Roads"), bought.map { it.description.title.toString() })
        val found = call { repository.search("northern", bundleOf()) }
        // Search results carry the book id as text in their media id.
        assertEquals(listOf("102"), found.map { it.mediaId })
    }
}

/**
 * The system's media session service, which Robolectric leaves out (a session's controller binder
 * goes nowhere there): a session's controller hands each transport call to the session's callback,
 * and the session's playback state and metadata reach the controllers registered on it; its queue is kept.
 */
@Implements(MediaSessionManager::class)
internal class ShadowMediaSessionService : ShadowMediaSessionManager() {

    @Implementation
    protected fun createSession(callback: MediaSession.CallbackStub, tag: String, info: Bundle?): ISession {
        // Each createSession call gets its own controller list, state, metadata and queue, all
        // captured by the two proxies' closures.
        val controllers = CopyOnWriteArrayList<ISessionControllerCallback>()
        var state: PlaybackState? = null
        var metadata: MediaMetadata? = null
        var queue: List<MediaSession.QueueItem>? = null
        // The controller side answers reads from the captured state, and adds or removes callbacks
        // in controllers when they register or unregister.
        val controller = binder(ISessionController::class.java) { method, args ->
            when (method.name) {
                "registerCallback" -> controllers.add(args[1] as ISessionControllerCallback)
                "unregisterCallback" -> controllers.remove(args[0])
                "getPlaybackState" -> state
                "getMetadata" -> metadata
                "getQueue" -> queue?.let { ParceledListSlice(it) }
                "getTag" -> tag
                // play(pkg) → onPlay(pkg, pid, uid), sendCommand(pkg, …) → onCommand(pkg, pid, uid, …), and so on.
                else -> ISessionCallback::class.java.methods.firstOrNull {
                    // A method matches only by name and by arity: the callback method takes two
                    // extra parameters, pid and uid, placed after the first argument. For example,
                    // seekTo(pkg, pos) would map to onSeekTo(pkg, pid, uid, pos). With no match
                    // the call yields null and binder supplies the default value.
                    it.name == "on" + method.name.removePrefix("send").replaceFirstChar(Char::uppercase) && it.parameterCount == args.size + 2
                }?.invoke(callback, args[0], Process.myPid(), Process.myUid(), *args.drop(1).toTypedArray())
            }
        }
        // State and metadata are stored before they are broadcast, so a controller that registers
        // later still reads the latest values. The copy-on-write list lets a controller unregister
        // during a broadcast.
        return binder(ISession::class.java) { method, args ->
            when (method.name) {
                "getController" -> controller
                "getBinderForSetQueue" -> ParcelableListBinder(MediaSession.QueueItem::class.java) { queue = it }
                "resetQueue" -> { queue = null }
                "setPlaybackState" -> (args[0] as PlaybackState?).let { state = it; controllers.forEach { c -> c.onPlaybackStateChanged(it) } }
                "setMetadata" -> (args[0] as MediaMetadata?).let { metadata = it; controllers.forEach { c -> c.onMetadataChanged(it) } }
                else -> null
            }
        }
    }

    /** An in-process binder of [type]; calls it does not handle answer with their type's default. */
    private fun <T> binder(type: Class<T>, handle: (Method, Array<Any?>) -> Any?): T {
        // One Binder per proxy is returned from every asBinder call, so the binder's identity
        // stays the same.
        val binder = Binder()
        return type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            val a = args ?: emptyArray()
            when (method.name) {
                "asBinder" -> binder
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === a[0]
                "toString" -> type.simpleName
                else -> handle(method, a).takeIf { method.returnType != Void.TYPE } ?: when (method.returnType) {
                    java.lang.Boolean.TYPE -> false
                    Integer.TYPE -> 0
                    java.lang.Long.TYPE -> 0L
                    java.lang.Float.TYPE -> 0f
                    else -> null
                }
            }
        })
    }
}

/** Leaves [MediaController] as the platform has it, talking to its session's binder, instead of Robolectric's stored state. */
@Implements(MediaController::class)
internal class ShadowSessionController

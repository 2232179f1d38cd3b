/*
 * Shows a book chapter's HTML in a WebView next to audio player controls, all driven by the shared
 * PlayerFeature view model. renderState loads the chapter page and refreshes the title, download
 * buttons and bookmark markers. WebClient applies the saved reader options when a page finishes
 * loading, then asks the page for its paragraph timestamps, which Js.onTimestamps stores in
 * timestamps. Every seek bar change, whether from playback or from the user, can then scroll the
 * page to the paragraph starting at that second. Links using the custom scheme in ActionUrls are
 * turned into chapter or contents actions instead of loading a page.
 */
package ru.elretix.droid.dashboard.content_webview

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import com.github.terrakok.cicerone.Router
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.AuthorsBottomFragment
import ru.elretix.droid.dashboard.bookcard.more.MoreBottomFragment
import ru.elretix.droid.dashboard.bookcard.more.toMoreData
import ru.elretix.droid.dashboard.databinding.FragmentBookReaderWebviewBinding
import ru.elretix.droid.dashboard.player.PlayerFeature
import ru.elretix.droid.dashboard.player.PlayerFragment
import ru.elretix.droid.dashboard.player.book_chapter.BookContentBottomFragment
import ru.elretix.droid.dashboard.player.mappers.ToListItemMapper
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookmarkPresentation
import ru.elretix.droid.shared.entity.ChapterDownloadState
import ru.elretix.droid.shared.entity.DarkMode
import ru.elretix.droid.shared.entity.Font
import ru.elretix.droid.shared.entity.FontSize
import ru.elretix.droid.shared.entity.IdName
import ru.elretix.droid.shared.entity.PlayerSpeed
import ru.elretix.droid.shared.entity.PlayingMetadata
import ru.elretix.droid.shared.entity.TimerInterval
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.ui.base.list.ListBottomFragment
import ru.elretix.droid.shared.ui.base.tabs.WithoutPlayer
import ru.elretix.droid.shared.utils.getMillisecondsFromSeconds
import ru.elretix.droid.shared.utils.getSecondsFromMilliseconds
import ru.elretix.droid.shared.utils.getStringDurationMilliseconds
import ru.elretix.droid.shared.utils.delegates.viewBinding

class BookReaderWebViewFragment :
    ElmFragment<PlayerFeature.State, PlayerFeature.News>(R.layout.fragment_book_reader_webview),
    SeekBar.OnSeekBarChangeListener,
    ReaderPropertiesDialogFragment.ChangePropertiesListener,
    WithoutPlayer,
    ListBottomFragment.Listener,
    MoreBottomFragment.Listener,
    AuthorsBottomFragment.Listener {
    /**
     * Taken from the shared (activity-level) view model store, so this screen and PlayerFragment
     * drive the same player state; NONE is enough because it is only read on the main thread.
     */
    override val viewModelFeature: PlayerFeature by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel(clazz = PlayerFeature::class)
    }
    private val router by inject<Router>()
    private val prefs by inject<Prefs>()
    private val viewBinding by viewBinding(FragmentBookReaderWebviewBinding::bind)

    /**
     * Lazy because requireContext() fails before the fragment is attached; one drawable instance
     * is reused by every bookmark marker.
     */
    private val bookmarkDrawable by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_bookmark_on_line)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initObservers()
    }

    /**
     * Registered in onCreate on the fragment lifecycle; flowWithLifecycle collects only while the
     * fragment is STARTED, which is after onViewCreated, so viewBinding is available inside each
     * onEach.
     */
    private fun initObservers() {
        viewModelFeature.isPlayingFlow()
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { isPlaying -> onPlaybackStateUpdated(isPlaying) }
            .launchIn(scope = lifecycleScope)

        // Setting progress here calls onProgressChanged with fromUser false, which scrolls the
        // text but sends no SeekTo back to the player.
        viewModelFeature.progressFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { viewBinding.seekBar.progress = it }
            .launchIn(lifecycleScope)

        viewModelFeature.elapsedTimeFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { viewBinding.tvElapsedTime.text = it }
            .launchIn(lifecycleScope)

        viewModelFeature.timerFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { timer -> initSleepTimer(timer) }
            .launchIn(lifecycleScope)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebView()
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        viewBinding.apply {

            // Tapping the download progress indicator or the downloaded badge asks for
            // confirmation before deleting the chapter download.
            progress.setOnClickListener { onDeleteChapter() }
            btnDownloaded.setOnClickListener { onDeleteChapter() }
            btnPlayPause.setOnClickListener { viewModelFeature.accept(PlayerFeature.Msg.PlayPause) }
            btnForward15.setOnClickListener { viewModelFeature.accept(PlayerFeature.Msg.SkipIntervalForward) }
            btnReplay15.setOnClickListener { viewModelFeature.accept(PlayerFeature.Msg.SkipIntervalBackward) }
            tvSpeed.setOnClickListener { showSpeedsList() }
            btnFastForward.setOnClickListener { viewModelFeature.accept(PlayerFeature.Msg.NextChapter) }
            btnFastRewind.setOnClickListener { viewModelFeature.accept(PlayerFeature.Msg.PreviousChapter) }
            btnSleep.setOnClickListener { onSleepClick() }
            seekBar.setOnSeekBarChangeListener(this@BookReaderWebViewFragment)
            btnClose.setOnClickListener { router.exit() }
            btnContent.setOnClickListener {
                showContent()
            }
            btnBookmark.setOnClickListener { viewModelFeature.accept(PlayerFeature.Msg.AddBookmark) }
            // Closes this screen first, then shows the player as a dialog in the parent fragment
            // manager.
            btnPlayer.setOnClickListener {
                router.exit()
                PlayerFragment().show(parentFragmentManager, null)
            }
            btnMore.setOnClickListener { onMoreClick() }
            btnDownload.setOnClickListener { viewModelFeature.accept(PlayerFeature.Msg.DownloadClick(requireContext())) }
            btnProperties.setOnClickListener {
                ReaderPropertiesDialogFragment().show(childFragmentManager, null)
            }

        }
    }

    /**
     * An active timer tints the sleep button with the primary color; a null timer clears the tint
     * back to the default.
     */
    private fun initSleepTimer(timerInterval: TimerInterval?) {
        viewBinding.btnSleep.imageTintList = if (timerInterval != null) {
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
        } else null
    }

    /**
     * Does nothing until playing metadata exists, because the contents sheet needs the book id.
     */
    private fun showContent() {
        viewModelFeature.getState().value.playingMetadata?.let {
            BookContentBottomFragment.create(it.bookId)
                .show(childFragmentManager, null)
        }
    }

    /**
     * JavaScript must be enabled for the javascript: URLs in JsActions to run. The interface name
     * "android" must match the object called in GET_TIMESTAMPS.
     */
    private fun initWebView() {
        viewBinding.webView.apply {
            settings.javaScriptEnabled = true
            settings.setSupportZoom(true)
            settings.javaScriptCanOpenWindowsAutomatically = true
            addJavascriptInterface(Js(), "android")
            webViewClient = WebClient()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
    override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
    /**
     * Playback updates arrive here too, so scrolling follows the audio. Only user drags send
     * SeekTo, which avoids an echo back to the player.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        scrollIfNeed(progress)
        if (fromUser) {
            viewModelFeature.accept(PlayerFeature.Msg.SeekTo(progress))
        }
    }

    /**
     * Scrolls only when the current second exactly matches a paragraph start and the scroll
     * preference is on. For example, with timestamps [0, 12, 30] and a progress worth 12 seconds,
     * the page scrolls to paragraph 1. indexOf returns the first match, so duplicate seconds
     * always scroll to the earliest paragraph.
     */
    private fun scrollIfNeed(progress: Int) {
        val sec = progress.toLong().getSecondsFromMilliseconds()
        if (prefs.readerProperties.scroll && sec in timestamps) {
            viewBinding.webView.loadUrl(JsActions.scrollToParagraph(timestamps.indexOf(sec)))
        }
    }

    /**
     * Metadata and download state are re-rendered only when their fields change. The rest runs on
     * every state.
     */
    override fun renderState(state: PlayerFeature.State) {
        diffState(
            state,
            {
                ifChanged(PlayerFeature.State::playingMetadata) {
                    it?.let { metadata -> renderMetadata(metadata) }
                }
                ifChanged(PlayerFeature.State::chapter) {
                    it?.let { chapterPresent ->
                        chapterPresent.downloadState?.let(::renderDownloadState)
                    }
                }
            }
        )
        viewBinding.apply {
            // The page is reloaded only when the URL differs from the current one. A reload would
            // run onPageFinished again and fetch timestamps again.
            state.htmlUrl?.let {
                if (it != webView.url) webView.loadUrl(it)
            }
            btnBookmark.isEnabled = !state.isBookmarksLoading
            btnPlayPause.visibility =
                if (state.isBuffering) View.INVISIBLE else View.VISIBLE
            tvSpeed.text = "${state.speed}x"
            state.playingMetadata?.let { updateBookmarks(it, state.bookmarks) }
        }
    }

    /**
     * COMPLETED shows only the downloaded badge, and NONE shows only the download button. Any
     * other state shows the progress frame. Only DOWNLOADING has a percentage, so every other
     * state is shown as indeterminate.
     */
    private fun renderDownloadState(downloadState: ChapterDownloadState) {
        viewBinding.apply {
            btnDownloaded.visibility =
                if (downloadState == ChapterDownloadState.COMPLETED) View.VISIBLE else View.GONE
            btnDownload.visibility =
                if (downloadState == ChapterDownloadState.NONE) View.VISIBLE else View.GONE
            flProgress.visibility = View.GONE
            progress.isIndeterminate =
                !(downloadState is ChapterDownloadState.DOWNLOADING)
            flProgress.visibility = if (arrayOf(
                    ChapterDownloadState.COMPLETED,
                    ChapterDownloadState.NONE
                ).contains(downloadState)
            ) View.GONE else View.VISIBLE
            if (downloadState is ChapterDownloadState.DOWNLOADING) {
                progress.progress = downloadState.progressPresent
            }
        }
    }

    /**
     * The seek bar max is the chapter duration in milliseconds, the same unit used for progress
     * and SeekTo.
     */
    private fun renderMetadata(bookMetadata: PlayingMetadata) {
        with(viewBinding) {
            tvBookName.text = bookMetadata.title
            tvChapterName.text = bookMetadata.subtitle
            tvTotalTime.text = getStringDurationMilliseconds(bookMetadata.durationMs)
            seekBar.max = bookMetadata.durationMs.toInt()
        }
    }

    private fun updateBookmarks(
        playingMetadata: PlayingMetadata,
        bookmarks: List<BookmarkPresentation>,
    ) {
        // Posting defers the work to the view's message queue, so seekBar.measuredWidth is read
        // after any pending layout. This also makes the method a no-op once the view is gone.
        view?.post {
            with(viewBinding) {
                val bookmarksInChapter =
                    bookmarks.filter { it.part == playingMetadata.partId && it.chapter == playingMetadata.chapterId }
                // Old markers are cleared on every call, so markers from a previous chapter or
                // deleted bookmarks do not stay on screen.
                flBookmarks.removeAllViews()
                // The zero-duration check keeps the position division below from dividing by zero.
                if (bookmarksInChapter.isNotEmpty() && playingMetadata.durationMs > 0) {
                    bookmarksInChapter.forEach { bookmark ->
                        val position =
                            bookmark.time.getMillisecondsFromSeconds().toFloat() / playingMetadata.durationMs
                        // The bookmark id is stored as the view tag to identify each marker.
                        val view = AppCompatImageView(requireContext())
                        view.tag = bookmark.id
                        view.setImageDrawable(bookmarkDrawable)
                        val layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        val measuredWidth: Int = seekBar.measuredWidth
                        val paddingLeft: Int = seekBar.paddingStart
                        val paddingRight: Int = seekBar.paddingStart
                        // With a 24 px icon, measuredWidth 1000 and paddingStart 20, translationX
                        // = 12 + 0.25 * (1000 - 20 - 20) = 252.
                        val iconLeft: Float = (view.drawable.intrinsicWidth / 2).toFloat()
                        // Places the marker proportionally to the bookmark time along the seek bar track
                        view.translationX = iconLeft + position * (measuredWidth - paddingLeft - paddingRight)
                        view.layoutParams = layoutParams
                        view.setOnClickListener {
                            // Shows the bookmark title, or the generic bookmark label when the
                            // title is blank, then seeks to the bookmark time converted to
                            // milliseconds.
                            Toast.makeText(
                                it.context,
                                it.context.getString(R.string.bookmark).takeUnless { _ ->
                                    bookmark.title.isNotBlank()
                                } ?: bookmark.title,
                                Toast.LENGTH_SHORT
                            ).show()
                            viewModelFeature.accept(PlayerFeature.Msg.SeekTo(bookmark.time.getMillisecondsFromSeconds().toInt()))
                        }
                        flBookmarks.addView(view)
                    }
                }
            }
        }
    }

    private fun onPlaybackStateUpdated(isPlaying: Boolean) {
        viewBinding.btnPlayPause.setImageResource(
            if (isPlaying) R.drawable.ic_player_pause else R.drawable.ic_player_play
        )
    }

    /**
     * The id and type from the sheet are ignored; the view model's current book decides what is
     * liked.
     */
    override fun onChangeSavedStateClick(id: Int, type: Constants.TargetType) {
        viewModelFeature.accept(PlayerFeature.Msg.OnLikeClick)
    }

    override fun onAuthorClick(author: IdName) {
        toAuthor(author.id)
    }

    private fun toAuthor(id: Int) {
        router.navigateTo(screens.author(id))
    }

    private fun onDeleteChapter() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.delete))
            .setMessage(getString(R.string.delete_chapter_message))
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                viewModelFeature.accept(PlayerFeature.Msg.OnDeleteDownload(requireContext()))
            }
            .setNegativeButton(getString(R.string.no)) { _, _ -> }
            .show()
    }

    /**
     * When the book ends, this screen is closed before the after-book screen opens.
     */
    override fun handleNews(news: PlayerFeature.News) {
        when (news) {
            PlayerFeature.News.BookmarksFailure -> {
                showMessage(getString(R.string.bookmark_adding_failure))
            }
            is PlayerFeature.News.BookEnded -> {
                router.exit()
                router.navigateTo(screens.afterbook(news.bookId, news.bookName))
            }
            is PlayerFeature.News.Failure -> {
                showMessage(news.message)
            }
            else -> Unit
        }
    }

    private fun onMoreClick() {
        viewModelFeature.getState().value.book?.let {
            MoreBottomFragment.create(it.toMoreData()).show(childFragmentManager, null)
        }
    }

    /**
     * The current timer is passed so the mapper can mark the selected entry. The list keeps
     * TimerInterval.values() order, so the clicked position maps straight back in
     * onListItemClicked.
     */
    private fun onSleepClick() {
        val dataList = ToListItemMapper.map(
            TimerInterval.values().toList(),
            viewModelFeature.timerFlow.value
        )
        ListBottomFragment.create(dataList, LIST_BOTTOM_FRAGMENT_REQUEST_CODE_SLEEP)
            .show(childFragmentManager, null)
    }

    private fun showSpeedsList() {
        ListBottomFragment.create(
            ToListItemMapper.map(PlayerSpeed.values().toList(), viewModelFeature.getState().value.speed),
            LIST_BOTTOM_FRAGMENT_REQUEST_CODE_SPEED
        ).show(childFragmentManager, null)
    }

    /**
     * The request code tells which sheet sent the click. Position indexes the same values() array
     * used to build that list, so both must stay in the same order.
     */
    override fun onListItemClicked(requestCode: Int, position: Int) {
        when (requestCode) {
            LIST_BOTTOM_FRAGMENT_REQUEST_CODE_SLEEP -> {
                viewModelFeature.accept(PlayerFeature.Msg.SetTimer(TimerInterval.values()[position]))
            }
            LIST_BOTTOM_FRAGMENT_REQUEST_CODE_SPEED -> {
                viewModelFeature.accept(
                    PlayerFeature.Msg.ChangeSpeed(PlayerSpeed.values()[position].value)
                )
            }
        }
    }

    override fun onBackPressed() {
        router.exit()
    }

    /**
     * Sends font, dark mode and font size as raw values, plus the chapter position quoted as a
     * JavaScript string, to the page's AudioBook.setOptions.
     */
    private fun setOptionsAction(font: Font, darkMode: DarkMode, fontSize: FontSize): String {
        return "javascript:AudioBook.setOptions(true, ${font.value}, ${darkMode.value}, ${fontSize.value}, true, '${viewModelFeature.getState().value.chapterPosition}')"
    }

    /**
     * These three callbacks come from ReaderPropertiesDialogFragment and change only the loaded
     * page. The preferences read in onPageFinished are read again on the next load.
     */
    override fun switchDarkMode(isEnabled: Boolean) {
        viewBinding.webView.loadUrl(if (isEnabled) JsActions.DARK_ON else JsActions.DARK_OFF)
    }

    override fun switchFontSize(fontSize: FontSize) {
        viewBinding.webView.loadUrl(JsActions.setFontSize(fontSize))
    }

    override fun switchFont(font: Font) {
        viewBinding.webView.loadUrl(JsActions.setFont(font))
    }

    inner class WebClient : WebViewClient() {

        private var isFirstLoaded = true

        /**
         * Matching URLs trigger player or contents actions. Any URL with the custom scheme,
         * matched or not, returns true so the WebView never tries to load it. Other URLs, and a
         * null request, load normally.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?,
        ): Boolean {
            when (request?.url?.toString()) {
                ActionUrls.CONTENTS -> showContent()
                ActionUrls.PREVIOUS_CHAPTER -> {
                    viewModelFeature.accept(PlayerFeature.Msg.PreviousChapter)
                }
                ActionUrls.NEXT_CHAPTER -> {
                    viewModelFeature.accept(PlayerFeature.Msg.NextChapter)
                }
            }

            return request?.url?.scheme == ActionUrls.SCHEME
        }

        /**
         * Options are applied before timestamps are requested, so the page is styled and
         * scroll-positioned first. The page's answer comes back asynchronously through
         * Js.onTimestamps.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            val props = prefs.readerProperties
            view?.loadUrl(setOptionsAction(props.font, props.darkmode, props.fontSize))
            isFirstLoaded = false
            view?.loadUrl(JsActions.GET_TIMESTAMPS)
        }
    }

    /**
     * Seconds from the start of the chapter for each paragraph, where index i is paragraph i. The
     * list stays empty, so no scrolling happens, until the page reports timestamps.
     */
    private var timestamps: List<Long> = emptyList()

    /**
     * Registered as the "android" JavaScript object, so the page can call onTimestamps directly.
     */
    inner class Js {
        private val dateFormat = SimpleDateFormat("h.mm.ss", Locale.getDefault())

        init {
            // Parsing in GMT makes the parsed epoch time equal the elapsed duration, with no local
            // time zone offset added.
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        }

        // Space-separated timestamps are converted to seconds; unparsable entries become 0
        @JavascriptInterface
        fun onTimestamps(string: String) {
            // For "02:03.500", dropLast(4) gives "02:03", which becomes "02.03", then "00.02.03".
            // That parses to 123000 ms, which getSecondsFromMilliseconds turns into seconds.
            // "1:02:03.000" becomes "1.02.03" and is parsed without padding.
            timestamps = string.split(" ").map {
                var text = it.dropLast(4).replace(":", ".")
                if (text.length == 5) {
                    text = "00.${text}"
                }
                runCatching {
                    dateFormat.parse(text)!!.time.getSecondsFromMilliseconds()
                }
                    .getOrDefault(0L)
            }
        }
    }

    /**
     * The request codes only need to differ from each other, so onListItemClicked can tell the
     * sleep sheet from the speed sheet.
     */
    private companion object {
        const val LIST_BOTTOM_FRAGMENT_REQUEST_CODE_SLEEP = 1
        const val LIST_BOTTOM_FRAGMENT_REQUEST_CODE_SPEED = 2
        object ActionUrls {
            const val PREVIOUS_CHAPTER = "x-ripol-audiobook://previousChapter"
            const val NEXT_CHAPTER = "x-ripol-audiobook://nextChapter"
            const val CONTENTS = "x-ripol-audiobook://contents"
            /**
             * Compared with the URL scheme in shouldOverrideUrlLoading to stop every custom-scheme
             * link from loading.
             */
            const val SCHEME = "x-ripol-audiobook"
        }

        object JsActions {
            const val JS_PREFIX = "javascript:"
            fun setFontSize(fontSize: FontSize) =
                "javascript:AudioBook.setFontSize(${fontSize.value})"

            fun setFont(font: Font) =
                "javascript:AudioBook.setFont(${font.value})"

            fun scrollToParagraph(paragraph: Int) =
                "javascript:AudioBook.scrollToParagraph($paragraph)"

            const val DARK_ON = "javascript:AudioBook.setBackground('dark')"
            const val DARK_OFF = "javascript:AudioBook.setBackground('light')"

            /**
             * Passes the result of the page's AudioBook.getTimestamps() to the "android"
             * interface, which calls Js.onTimestamps.
             */
            const val GET_TIMESTAMPS = "javascript:android.onTimestamps(AudioBook.getTimestamps())"

        }
    }
}

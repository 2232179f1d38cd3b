package ru.elretix.droid.dashboard.player

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.github.terrakok.cicerone.Router
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.AuthorsBottomFragment
import ru.elretix.droid.dashboard.bookcard.more.MoreBottomFragment
import ru.elretix.droid.dashboard.bookcard.more.toMoreData
import ru.elretix.droid.dashboard.content_webview.BookReaderWebViewFragment
import ru.elretix.droid.dashboard.databinding.FragmentPlayerBinding
import ru.elretix.droid.dashboard.player.book_chapter.BookContentBottomFragment
import ru.elretix.droid.dashboard.player.mappers.ToListItemMapper
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.Screens
import ru.elretix.droid.shared.entity.BookmarkPresentation
import ru.elretix.droid.shared.entity.ChapterDownloadState
import ru.elretix.droid.shared.entity.IdName
import ru.elretix.droid.shared.entity.PlayerSpeed
import ru.elretix.droid.shared.entity.PlayingMetadata
import ru.elretix.droid.shared.entity.TimerInterval
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.fragments.ElmBottomFragment
import ru.elretix.droid.shared.ui.base.list.ListBottomFragment
import ru.elretix.droid.shared.utils.getMillisecondsFromSeconds
import ru.elretix.droid.shared.utils.getStringDurationMilliseconds
import ru.elretix.droid.shared.utils.load
import ru.elretix.droid.shared.utils.delegates.viewBinding
import kotlin.text.isNullOrBlank
import kotlin.LazyThreadSafetyMode

/**
 * Bottom-sheet player screen that draws PlayerFeature state, turns clicks into PlayerFeature
 * messages, and handles the callbacks of the list, more and authors sheets it opens in its own
 * childFragmentManager.
 */
class PlayerFragment: ElmBottomFragment<PlayerFeature.State, PlayerFeature.News>(),
    SeekBar.OnSeekBarChangeListener,
    ListBottomFragment.Listener,
    MoreBottomFragment.Listener,
    AuthorsBottomFragment.Listener {

    override val layoutRes: Int = R.layout.fragment_player

    private val viewBinding: FragmentPlayerBinding by viewBinding(FragmentPlayerBinding::bind)

    private val router: Router by inject()
    /**
     * getSharedViewModel scopes the feature to the host activity, so other screens of that
     * activity reach the same PlayerFeature instance; NONE mode does no locking, so the first read
     * must come from the main thread.
     */
    override val viewModelFeature: PlayerFeature by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel<PlayerFeature>()
    }

    private val analysisEventsController: AnalysisEventsController by inject()

    private val screens: Screens by inject()

    /**
     * Built on first use with requireContext, so it must first be read while the fragment is
     * attached; the one cached instance is set on every bookmark marker made in updateBookmarks.
     */
    private val bookmarkDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_bookmark_on_line)
    }

    /**
     * Observers start here, once per fragment instance, not once per view; they bind to the
     * fragment lifecycle and only collect while it is at least STARTED, by which point the view
     * and binding exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initObservers()
    }

    private fun initObservers() {
        // isPlayingFlow is a function, so the feature builds this flow when the observer starts,
        // unlike the other three properties.
        viewModelFeature.isPlayingFlow()
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { onPlaybackStateUpdated(it) }.launchIn(lifecycleScope)

        // Setting progress from code makes SeekBar call onProgressChanged with fromUser false, so
        // these updates do not echo back as SeekTo.
        viewModelFeature.progressFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { viewBinding.seekBar.progress = it }.launchIn(lifecycleScope)

        viewModelFeature.elapsedTimeFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { viewBinding.tvElapsedTime.text = it }.launchIn(lifecycleScope)

        // Also read through timerFlow.value in onSleepClick to mark the current interval in the
        // picker.
        viewModelFeature.timerFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { initSleepTimer(it) }.launchIn(lifecycleScope)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setOnClickListeners()
    }

    /**
     * A set timer tints the sleep icon with colorPrimary; a null interval clears the tint so the
     * icon falls back to the colors of its drawable.
     */
    private fun initSleepTimer(timerInterval: TimerInterval?) {
        viewBinding.btnSleep.imageTintList = if(timerInterval != null) {
            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        } else {
            null
        }
    }

    /**
     * Runs from onViewCreated because every listener sits on a view from the binding.
     */
    private fun setOnClickListeners() {
        // The download progress frame and the downloaded icon both open the delete confirmation,
        // so tapping during a download also asks to remove the chapter.
        viewBinding.progress.setOnClickListener { onDeleteChapter() }
        viewBinding.btnDownloaded.setOnClickListener { onDeleteChapter() }
        viewBinding.btnPlayPause.setOnClickListener {
            viewModelFeature.accept(PlayerFeature.Msg.PlayPause)
        }
        viewBinding.btnForward15.setOnClickListener {
            viewModelFeature.accept(PlayerFeature.Msg.SkipIntervalForward)
        }
        viewBinding.btnReplay15.setOnClickListener {
            viewModelFeature.accept(PlayerFeature.Msg.SkipIntervalBackward)
        }
        viewBinding.tvSpeed.setOnClickListener { showSpeedsList() }
        viewBinding.btnFastForward.setOnClickListener {
            viewModelFeature.accept(PlayerFeature.Msg.NextChapter)
        }
        viewBinding.btnFastRewind.setOnClickListener {
            viewModelFeature.accept(PlayerFeature.Msg.PreviousChapter)
        }
        viewBinding.btnSleep.setOnClickListener {
            analysisEventsController.playerTimerClick()
            onSleepClick()
        }
        viewBinding.seekBar.setOnSeekBarChangeListener(this)
        viewBinding.btnClose.setOnClickListener {
            dismiss()
        }
        // Reads the current state snapshot; with no playing metadata the tap does nothing.
        viewBinding.btnContent.setOnClickListener {
            viewModelFeature.getState().value.playingMetadata?.let {
                BookContentBottomFragment.create(it.bookId).show(childFragmentManager, null)
            }
        }
        viewBinding.btnBookmark.setOnClickListener {
            viewModelFeature.accept(PlayerFeature.Msg.AddBookmark)
        }
        // Navigates to the reader first, then closes this sheet.
        viewBinding.btnRead.setOnClickListener {
            router.navigateTo(FragmentScreen { BookReaderWebViewFragment() })
            dismiss()
        }
        viewBinding.btnMore.setOnClickListener {
            onMoreClick()
        }
        viewBinding.btnDownload.setOnClickListener {
            viewModelFeature.accept(PlayerFeature.Msg.DownloadClick(requireContext()))
        }
    }

    private fun onMoreClick() {
        // No-op until the state holds a book.
        viewModelFeature.getState().value.book?.let { book ->
            MoreBottomFragment.create(book.toMoreData()).show(childFragmentManager, null)
        }
    }

    /**
     * The rows come from TimerInterval.values() in declaration order, with the current timer
     * passed to the mapper; onListItemClicked indexes back into that same array, so the mapper
     * must give one row per value in that order.
     */
    private fun onSleepClick() {
        ListBottomFragment.create(
            items = ToListItemMapper.map(TimerInterval.values().toList(), viewModelFeature.timerFlow.value),
            requestCode = REQUEST_CODE_TIMER
        ).show(childFragmentManager, null)
    }

    private fun showSpeedsList() {
        ListBottomFragment.create(
            items = ToListItemMapper.map(PlayerSpeed.values().toList(), viewModelFeature.getState().value.speed),
            requestCode = REQUEST_CODE_SPEED
        ).show(childFragmentManager, null)
    }

    /**
     * position maps straight to the enum index: the third speed row gives PlayerSpeed.values()[2].
     * An unknown requestCode is ignored, and a position outside the enum would throw.
     */
    override fun onListItemClicked(requestCode: Int, position: Int) {
        when(requestCode) {
            REQUEST_CODE_SPEED -> {
                viewModelFeature.accept(
                    PlayerFeature.Msg.ChangeSpeed(
                        PlayerSpeed.values()[position].value
                    )
                )
            }
            REQUEST_CODE_TIMER -> {
                viewModelFeature.accept(
                    PlayerFeature.Msg.SetTimer(TimerInterval.values()[position])
                )
            }
        }
    }

    /**
     * Only user drags send SeekTo. Because max is set to durationMs, progress is in milliseconds:
     * dragging to the middle of a 120000 ms chapter sends SeekTo(60000).
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) viewModelFeature.accept(PlayerFeature.Msg.SeekTo(progress))
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    /**
     * diffState reruns metadata and chapter rendering only when those properties change. A null
     * metadata or a null chapter leaves the last drawn values on screen. The statements after the
     * block run on every state.
     */
    override fun renderState(state: PlayerFeature.State) {
        diffState(state) {
            ifChanged(PlayerFeature.State::playingMetadata) { playingMetadata ->
                playingMetadata?.let { metadata -> renderMetadata(metadata) }
            }

            ifChanged(PlayerFeature.State::chapter) {
                it?.downloadState?.let { state -> renderDownloadState(state) }
            }
        }

        // The button is disabled while bookmarks load, so its click cannot send another
        // AddBookmark until loading ends.
        viewBinding.btnBookmark.isEnabled = !state.isBookmarksLoading

        // INVISIBLE keeps the button's space during buffering, so the controls around it do not
        // shift.
        viewBinding.btnPlayPause.visibility = if (state.isBuffering) View.INVISIBLE else View.VISIBLE
        // The speed is shown through its string form with an x suffix, so a speed of 1.5 shows as
        // 1.5x.
        viewBinding.tvSpeed.text = "${state.speed}x"

        // A null or blank htmlUrl hides the reader button.
        viewBinding.btnRead.isVisible = !state.htmlUrl.isNullOrBlank()

        // Bookmark markers are rebuilt on every state, not only when the bookmarks change.
        state.playingMetadata?.let {
            updateBookmarks(it, state.bookmarks)
        }
    }

    /**
     * COMPLETED shows the downloaded icon, NONE shows the download button, and any other state
     * shows the progress frame. DOWNLOADING is matched by type because it carries progressPresent,
     * while the other states are compared by equality.
     */
    private fun renderDownloadState(downloadState: ChapterDownloadState) {
        viewBinding.btnDownloaded.isVisible = downloadState == ChapterDownloadState.COMPLETED

        viewBinding.btnDownload.isVisible = downloadState == ChapterDownloadState.NONE

        viewBinding.flProgress.isVisible = false

        // Only DOWNLOADING has a known percentage; every other in-progress state spins
        // indeterminately.
        val isIndeterminate = downloadState !is ChapterDownloadState.DOWNLOADING

        viewBinding.progress.isIndeterminate = isIndeterminate
        viewBinding.flProgress.isVisible = when(downloadState) {
            ChapterDownloadState.COMPLETED, ChapterDownloadState.NONE -> false
            else -> true
        }

        if(downloadState is ChapterDownloadState.DOWNLOADING)
            viewBinding.progress.progress = downloadState.progressPresent
    }

    /**
     * The total time label and the seek bar max both come from durationMs, so seek positions and
     * bookmark times share the millisecond unit.
     */
    private fun renderMetadata(bookMetadata: PlayingMetadata) {
        viewBinding.ivBookImage.load(link = bookMetadata.iconUri)
        viewBinding.tvBookName.text = bookMetadata.title
        viewBinding.tvChapterName.text = bookMetadata.subtitle
        viewBinding.tvTotalTime.text = getStringDurationMilliseconds(bookMetadata.durationMs)
        viewBinding.seekBar.max = bookMetadata.durationMs.toInt()
    }

    /**
     * The work is posted to the view so it runs after layout, when seekBar.measuredWidth is known;
     * if the view is gone, nothing is posted. runCatching drops any exception raised while the
     * markers are built, such as from requireContext once the fragment is detached.
     */
    private fun updateBookmarks(playingMetadata: PlayingMetadata, bookmarks: List<BookmarkPresentation>) {
        view?.post {
            val binding = viewBinding
            runCatching {
                // A bookmark belongs to the shown chapter only when both its part and its chapter
                // match the playing metadata.
                val bookmarksForCurrentChapter = bookmarks.filter {
                    it.part == playingMetadata.partId
                            && it.chapter == playingMetadata.chapterId
                }
                // Old markers are removed first, so repeated renders do not stack duplicates.
                binding.flBookmarks.removeAllViews()
                // A zero duration skips the markers, which keeps the ratio below from dividing by
                // zero.
                if (bookmarksForCurrentChapter.isNotEmpty() && playingMetadata.durationMs > 0) {
                    for (bookmark in bookmarksForCurrentChapter) {
                        // A bookmark time is in seconds and durationMs in milliseconds; a bookmark
                        // at 30 s in a 120000 ms chapter gives 30000 / 120000 = 0.25.
                        val ratio: Float = bookmark.time.getMillisecondsFromSeconds().toFloat() /
                                playingMetadata.durationMs
                        binding.flBookmarks.addView(
                            AppCompatImageView(requireContext()).apply {
                                // The bookmark id is kept as the marker's tag.
                                tag = bookmark.id
                                setImageDrawable(bookmarkDrawable)

                                val layoutParam = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )

                                // The usable track is taken as the bar width minus paddingStart on
                                // both sides: width 1000 with padding 20 and ratio 0.25 gives 960
                                // × 0.25 = 240 px.
                                val x = (binding.seekBar.measuredWidth - binding.seekBar.paddingStart * 2) * ratio
                                // drawable is the one set just above; half its intrinsic width is
                                // added to the offset.
                                translationX = x + drawable.intrinsicWidth / 2
                                this.layoutParams = layoutParam
                                // A tap shows the bookmark title, or the generic bookmark string
                                // if the title is blank, then seeks to the bookmark time converted
                                // to milliseconds.
                                setOnClickListener {
                                    Toast.makeText(
                                        it.context,
                                        bookmark.title.ifBlank {
                                            getString(R.string.bookmark)
                                        },
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    viewModelFeature.accept(
                                        PlayerFeature.Msg.SeekTo(
                                            position = bookmark.time.getMillisecondsFromSeconds()
                                                .toInt()
                                        )
                                    )
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * The pause icon shows while playing and the play icon while paused, so the button always
     * offers the opposite action.
     */
    private fun onPlaybackStateUpdated(isPlaying: Boolean) {
        viewBinding.btnPlayPause.setImageResource(
            if (isPlaying) R.drawable.ic_player_pause else R.drawable.ic_player_play
        )
    }

    /**
     * These codes tell onListItemClicked which of the two pickers the row index belongs to.
     */
    companion object {
        const val REQUEST_CODE_TIMER = 1
        const val REQUEST_CODE_SPEED = 2
    }

    /**
     * id and type are ignored; any saved-state click from the More sheet becomes OnLikeClick for
     * the feature's current book.
     */
    override fun onChangeSavedStateClick(id: Int, type: Constants.TargetType) {
        viewModelFeature.accept(PlayerFeature.Msg.OnLikeClick)
    }

    override fun onAuthorClick(author: IdName) {
        toAuthor(author.id)
        dismiss()
    }

    /**
     * Opens the author screen from Screens, then closes the player.
     */
    private fun toAuthor(id: Int) {
        router.navigateTo(screens.author(id))
        dismiss()
    }

    /**
     * Deletion is sent only on Yes; No just closes the dialog.
     */
    private fun onDeleteChapter() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.delete)
            .setMessage(R.string.delete_chapter_message)
            .setPositiveButton(R.string.yes) { _, _ ->
                viewModelFeature.accept(PlayerFeature.Msg.OnDeleteDownload(requireContext()))
            }
            .setNegativeButton(R.string.no) { _, _ -> }
            .show()
    }

    /**
     * News events are one-off effects, unlike the state that renderState draws.
     */
    override fun handleNews(news: PlayerFeature.News) {
        when(news) {
            PlayerFeature.News.BookmarksFailure -> {
                showMessage(getString(R.string.bookmark_adding_failure))
            }
            PlayerFeature.News.ReaderFailure -> showMessage(R.string.unknown_error)
            is PlayerFeature.News.BookEnded -> {
                dismiss()
                router.navigateTo(screens.afterbook(news.bookId, news.bookName))
            }
            is PlayerFeature.News.Failure -> showMessage(news.message)
        }
    }
}

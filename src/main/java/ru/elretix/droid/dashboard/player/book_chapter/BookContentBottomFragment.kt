/*
 * Shows a bottom sheet that lists a book's chapters and bookmarks, with tabs to switch between
 * them, and passes user actions to BookContentFeature as messages. Each state goes through
 * renderState, which fills the adapter, toggles the loading and empty views, and moves the
 * selected tab only when contentType changes. Chapter taps, tab changes and bookmark actions go
 * back to the feature as Msg values, while chapter downloads and deletions go straight to
 * DownloadTracker. The bookmark "more" menu opens a child ListBottomFragment, and its choice
 * returns through onListItemClicked with the bookmark id as the request code. Build the fragment
 * with create so that the book id argument exists.
 */
package ru.elretix.droid.dashboard.player.book_chapter

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import com.rerekt.rekukler.dsl.dividerItemDecoration
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentBottomBookChaptersBinding
import ru.elretix.droid.shared.list_delegates.bookmark
import ru.elretix.droid.shared.list_delegates.chapter
import ru.elretix.droid.shared.list_delegates.chapterTitle
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.system.download.DownloadTracker
import ru.elretix.droid.shared.ui.base.fragments.ElmBottomFragment
import ru.elretix.droid.shared.ui.base.list.ListBottomFragment
import ru.elretix.droid.shared.ui.base.list.ListItem
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dp

class BookContentBottomFragment :
    ElmBottomFragment<BookContentFeature.State, BookContentFeature.News>(),
    ListBottomFragment.Listener {

    /**
     * The feature gets the book id as its Koin parameter, so the arguments are read the first time
     * the view model is accessed.
     */
    override val viewModelFeature: BookContentFeature by viewModel {
        parametersOf(playingBookId)
    }

    private val downloadTracker: DownloadTracker by inject()

    // Reads the book id from the fragment arguments
    private val playingBookId: Int by ExtractorDelegate<Fragment, Int> { thisRef ->
        val value = thisRef.arguments?.get(ARG_BOOK_ID)
        // A missing argument gets past this check but still fails at the cast below, because Int
        // is non-null. A value of another type fails here with a message that names the key.
        if (value != null && value !is Int) {
            throw ClassCastException("Property $ARG_BOOK_ID has different class type")
        }
        value as Int
    }

    private val analysisEventsController by inject<AnalysisEventsController>()

    private val viewBinding by viewBinding(FragmentBottomBookChaptersBinding::bind)

    /**
     * Built lazily once and reused, so every renderState call feeds the same adapter with chapter,
     * title and bookmark row delegates.
     */
    private val chaptersAdapter by lazy {
        MultiBindingAdapter(
            chapter(
                onClick = {
                    analysisEventsController.playerChapterClick()
                    viewModelFeature.accept(BookContentFeature.Msg.OnChapterClicked(it))
                },
                onDownloadClick = { downloadTracker.download(listOf(it)) },
                onDeleteDownloadClick = this::onDeleteClick
            ),
            chapterTitle(),
            bookmark(
                onClick = this::onItemClick,
                onMoreClick = this::onMoreClick
            ),
        )
    }

    override val layoutRes: Int
        get() = R.layout.fragment_bottom_book_chapters

    /**
     * Tapping a bookmark row sends its id and closes the sheet at once, without showing the
     * options menu.
     */
    private fun onItemClick(id: Int) {
        viewModelFeature.accept(BookContentFeature.Msg.OnBookmarkClick(id))
        dismiss()
    }

    private fun onMoreClick(id: Int) {
        // The bookmark id travels as requestCode so onListItemClicked knows which bookmark the
        // chosen option applies to. The order of the two items fixes their positions there.
        ListBottomFragment.create(
            listOf(
                ListItem(R.string.go),
                ListItem(R.string.delete_bookmark, R.color.red),
            ),
            requestCode = id
        ).show(childFragmentManager, null)
    }

    private fun onDeleteClick(chapter: String) {
        // A downloaded chapter is deleted through DownloadTracker only after the user confirms,
        // and the feature is not told.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.delete)
            .setMessage(R.string.delete_chapter_message)
            .setPositiveButton(R.string.yes) { _, _ ->
                downloadTracker.delete(chapter, requireContext())
            }
            .setNegativeButton(R.string.no) { _, _ -> }
            .show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecycler()
        with(viewBinding) {
            btnClose.setOnClickListener { dismiss() }
        }
    }

    private fun initRecycler() {
        with(viewBinding) {
            rvChapters.configure(chaptersAdapter) {
                dividerItemDecoration(4.dp)
            }
            // With the animator removed, setItems on each state redraws rows without change
            // animations.
            rvChapters.itemAnimator = null
        }
    }

    override fun renderState(state: BookContentFeature.State) {
        // Items are replaced on every state, not only when the list changes.
        chaptersAdapter.setItems(state.list)

        with(viewBinding) {
            viewLoading.isVisible = state.isLoading
            tvBookmarksEmpty.isGone = !state.isEmpty
        }

        diffState(state) {
            // Runs selectTab only when contentType differs from the previous state, so other
            // updates never touch the tabs.
            ifChanged(BookContentFeature.State::contentType, ::selectTab)
        }
    }

    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab) {
            // Tab position maps to ContentType by enum order, so position 1 gives the second
            // constant. A position past the last constant gives null and sends nothing.
            BookContentFeature.Companion.ContentType.values().getOrNull(tab.position)?.let {
                viewModelFeature.accept(BookContentFeature.Msg.ChangeContentType(it))
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}

    }

    // Selects the tab without triggering the listener
    private fun selectTab(type: BookContentFeature.Companion.ContentType) {
        with(viewBinding.tlContent) {
            // The listener is detached while the tab is selected from code, so a state-driven
            // selection does not send a ChangeContentType message back to the feature.
            removeOnTabSelectedListener(tabSelectedListener)
            // A type that is not found gives index -1, getTabAt returns null, and no tab is
            // selected.
            getTabAt(BookContentFeature.Companion.ContentType.values().indexOf(type))?.select()
            addOnTabSelectedListener(tabSelectedListener)
        }
    }

    override fun onListItemClicked(requestCode: Int, position: Int) {
        // Position 0 matches the first item, "go", in onMoreClick. Any other position is the
        // delete item, which asks for confirmation first.
        when (position) {
            0 -> {
                viewModelFeature.accept(BookContentFeature.Msg.OnBookmarkClick(requestCode))
                dismiss()
            }
            else -> onDeleteBookmarkClick(requestCode)
        }
    }

    private fun onDeleteBookmarkClick(id: Int) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.warning)
            .setMessage(R.string.delete_bookmark_message)
            .setPositiveButton(R.string.yes) { _, _ ->
                viewModelFeature.accept(BookContentFeature.Msg.DeleteBookmark(id))
            }
            .setNegativeButton(R.string.no) { _, _ -> }
            .show()
    }

    override fun handleNews(news: BookContentFeature.News) {
        // A failure shows its message and then closes the sheet.
        when (news) {
            is BookContentFeature.News.Failure -> {
                showMessage(news.message)
                dismiss()
            }
        }
    }

    companion object {

        private const val ARG_BOOK_ID = "arg_book_id"

        /**
         * This is the only path that puts ARG_BOOK_ID into the arguments that playingBookId reads.
         */
        fun create(playingBookId: Int) = BookContentBottomFragment().apply {
            arguments = bundleOf(
                ARG_BOOK_ID to playingBookId
            )
        }

    }

}

/*
 * Shows a list of audio bookmarks and turns user actions into messages for an
 * AudioBookmarksFeature view model, redrawing the list and the loading, error and empty views from
 * each State it renders. Tapping an item sends OnBookmarkClicked at once, while its "more" button
 * opens a bottom sheet whose request code is the bookmark id, so onListItemClicked knows which
 * bookmark the chosen action is for. Deleting asks for confirmation in a dialog before
 * DeleteBookmark is sent. Refreshing from the error view asks for all bookmarks again.
 */
package ru.elretix.droid.dashboard.profile.bookmarks.page.audio

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentRecyclerPageBinding
import ru.elretix.droid.shared.list_delegates.bookmarkEntity
import ru.elretix.droid.shared.list_delegates.bookmarkEntityTitle
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.ui.base.list.ListBottomFragment
import ru.elretix.droid.shared.ui.base.list.ListItem
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyDefaultVerticalDecoration

class AudioBookmarksPageFragment : ElmFragment<AudioBookmarksFeature.State, Any>(
    R.layout.fragment_recycler_page
),
    ListBottomFragment.Listener {

    private val viewBinding by viewBinding {
        FragmentRecyclerPageBinding.bind(it)
    }

    /**
     * Resolved from Koin lazily, on first access, not when the fragment is constructed.
     */
    override val viewModelFeature by lazy { getViewModel<AudioBookmarksFeature>() }

    /**
     * One adapter holds both bookmark rows, which report taps with the bookmark id, and title
     * rows.
     */
    private val bookmarksAdapter = MultiBindingAdapter(
        bookmarkEntity(::onItemClick, ::onMoreClick),
        bookmarkEntityTitle()
    )

    /**
     * The bookmark id travels as the request code; with the items in this order, position 0 is go
     * and position 1 is delete.
     */
    private fun onMoreClick(bookmarkEntityId: Int) {
        ListBottomFragment.create(
            items = listOf(
                ListItem(titleRes = R.string.go),
                ListItem(titleRes = R.string.delete_bookmark, textColorRes = R.color.red)
            ),
            requestCode = bookmarkEntityId
        ).show(childFragmentManager, null)
    }

    private fun onItemClick(bookmarkEntityId: Int) {
        viewModelFeature.accept(AudioBookmarksFeature.Msg.OnBookmarkClicked(bookmarkEntityId))
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        initRecycler()
        // Refresh re-sends GetAllBookmarks, so a failed load can be retried without leaving the
        // page.
        viewBinding.stateError.setOnRefreshListener {
            viewModelFeature.accept(AudioBookmarksFeature.Msg.GetAllBookmarks)
        }
    }

    private fun initRecycler() {
        viewBinding.rv
            .configure(bookmarksAdapter) {
                applyDefaultVerticalDecoration()
            }
    }

    // The first menu item opens the bookmark, any other one asks to delete it
    override fun onListItemClicked(requestCode: Int, position: Int) {
        if (position == 0) {
            viewModelFeature.accept(AudioBookmarksFeature.Msg.OnBookmarkClicked(requestCode))
        } else {
            onDeleteBookmarkClick(requestCode)
        }
    }

    /**
     * The negative button does nothing, so choosing no only closes the dialog and no message is
     * sent.
     */
    private fun onDeleteBookmarkClick(bookmarkEntityId: Int) {
        MaterialAlertDialogBuilder(
            requireContext()
        ).setTitle(R.string.warning)
            .setMessage(R.string.delete_bookmark_message)
            .setPositiveButton(R.string.yes) { _, _ ->
                viewModelFeature.accept(AudioBookmarksFeature.Msg.DeleteBookmark(bookmarkEntityId))
            }
            .setNegativeButton(R.string.no) { _, _ -> }
            .show()
    }

    override fun renderState(state: AudioBookmarksFeature.State) {
        // The adapter gets the whole list on every render, and each flag toggles its own view, so
        // several may show at once.
        bookmarksAdapter.setItems(state.bookmarksEntities)
        viewBinding.apply {
            viewLoading.isVisible = state.isLoading
            stateError.isVisible = state.isErrorVisible
            tvEmpty.isVisible = state.isEmpty
        }
    }

    /**
     * News is ignored here.
     */
    override fun handleNews(news: Any) {
    }

}

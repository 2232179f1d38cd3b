/*
 * Shows a list of EPUB bookmarks from the feature's state. Tapping a bookmark opens the reader at
 * its saved location, and its "more" button opens a menu to go there or delete it. The menu is a
 * ListBottomFragment created with the bookmark id, and it reports back through onListItemClicked,
 * which looks that id up in the current state. A delete only reaches the feature as a
 * DeleteBookmark message after a confirmation dialog, and renderState redraws the list, error view
 * and empty text from each new state.
 */
package ru.elretix.droid.dashboard.profile.bookmarks.page.epub

import android.os.Bundle
import android.view.View

import androidx.core.view.isVisible

import com.github.terrakok.cicerone.Router
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure

import kotlin.LazyThreadSafetyMode

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel

import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentRecyclerPageBinding
import ru.elretix.droid.shared.entity.BookmarkEntity
import ru.elretix.droid.shared.entity.EpubBookmark
import ru.elretix.droid.shared.list_delegates.bookmarkEntityTitle
import ru.elretix.droid.shared.list_delegates.epubBookmarkEntity
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.ui.base.list.ListBottomFragment
import ru.elretix.droid.shared.ui.base.list.ListItem
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyRegularVerticalDecoration

class EpubBookmarksPageFragment :
    ElmFragment<EpubBookmarksFeature.State, Any>(R.layout.fragment_recycler_page),
    ListBottomFragment.Listener {
    /**
     * The feature is fetched from Koin on first access, under a lock, with no qualifier and no
     * parameters.
     */
    override val viewModelFeature: EpubBookmarksFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel(null, EpubBookmarksFeature::class, null)
    }
    private val router: Router by inject()
    private val viewBinding: FragmentRecyclerPageBinding by viewBinding(FragmentRecyclerPageBinding::bind)
    /**
     * Built when the fragment is constructed, with references to this fragment's click handlers
     * for the bookmark rows.
     */
    private val adapter = MultiBindingAdapter(bookmarkEntityTitle(), epubBookmarkEntity(::onBookmarkClick, ::onMoreClick))

    /**
     * The order of the menu items matters: onListItemClicked treats position 0 as "go" and any
     * other position as "delete".
     */
    private fun onMoreClick(id: Int) {
        ListBottomFragment.create(
            listOf(
                ListItem(R.string.go),
                ListItem(R.string.delete_bookmark, R.color.red)
            ),
            id
        ).show(childFragmentManager, null)
    }

    override fun onListItemClicked(requestCode: Int, position: Int) {
        // requestCode carries the id of the bookmark whose menu was opened
        viewModelFeature.getState().value.items.filterIsInstance<BookmarkEntity.EpubBookmarkEntity>()
            .map { it.item }
            .find { it.id == requestCode }
            ?.let {
                // If the id no longer matches a bookmark in the current state, find returns null
                // and the click does nothing.
                if (position == 0) {
                    onBookmarkClick(it)
                } else {
                    onDeleteBookmarkClick(it.id)
                }
            }
    }

    private fun onDeleteBookmarkClick(id: Int) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.warning)
            .setMessage(R.string.delete_bookmark_message)
            .setPositiveButton(R.string.yes) { _, _ ->
                viewModelFeature.accept(EpubBookmarksFeature.Msg.DeleteBookmark(id))
            }
            .setNegativeButton(R.string.no) { _, _ -> }
            .show()
    }

    private fun onBookmarkClick(entity: EpubBookmark) {
        router.navigateTo(screens.reader(entity.bookId, entity.locator))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loading view is hidden once here, and renderState does not change it afterwards.
        viewBinding.viewLoading.isVisible = false
        // Refreshing the error view asks the feature to load the bookmarks again.
        viewBinding.stateError.setOnRefreshListener {
            viewModelFeature.accept(EpubBookmarksFeature.Msg.GetBookmarks)
        }
        initRecycler()
    }

    private fun initRecycler() {
        viewBinding.rv.configure(adapter) {
            applyRegularVerticalDecoration()
        }
    }

    /**
     * Each state replaces the whole item list. The error view and the empty text follow separate
     * flags, so both show if both flags are true.
     */
    override fun renderState(state: EpubBookmarksFeature.State) {
        adapter.setItems(state.items)
        with(viewBinding.stateError) {
            isVisible = state.isErrorVisible
        }
        with(viewBinding) {
            tvEmpty.isVisible = state.isEmpty
        }
    }

    /**
     * This screen ignores news.
     */
    override fun handleNews(news: Any) {}
}

/*
 * Shows one book's EPUB bookmarks as a list on a bottom-sheet page, driven by an Elm-style feature
 * view model that is built from the book id in the arguments. Tapping a bookmark sends its locator
 * to a LocatorSelectedListener and dismisses the enclosing sheet. The "more" button opens a
 * ListBottomFragment that uses the bookmark id as its request code. Its callback finds that
 * bookmark in the current state, then either navigates to it or confirms deletion before sending
 * DeleteBookmark. A refresh on the error view sends GetBookmarks again.
 */
package ru.elretix.droid.reader.bottom.content.pages

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import org.readium.r2.shared.publication.Locator
import ru.elretix.droid.reader.R
import ru.elretix.droid.reader.bottom.content.LocatorSelectedListener
import ru.elretix.droid.reader.databinding.FragmentEpubBookmarksPageBinding
import ru.elretix.droid.shared.list_delegates.epubBookmark
import ru.elretix.droid.shared.ui.base.fragments.BaseBottomFragment
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.ui.base.list.ListBottomFragment
import ru.elretix.droid.shared.ui.base.list.ListItem
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyRegularVerticalDecoration

class EpubBookmarksPageFragment : ElmFragment<EpubBookmarksFeature.State, Any>(R.layout.fragment_epub_bookmarks_page),
    ListBottomFragment.Listener {

    /**
     * Koin creates the view model on first access with bookId as a parameter, so the arguments
     * must already be set by then.
     */
    override val viewModelFeature: EpubBookmarksFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        (this as ViewModelStoreOwner).getViewModel(null, EpubBookmarksFeature::class) { parametersOf(bookId) }
    }

    /**
     * A non-Int value throws ClassCastException, and a missing argument also fails at the cast, so
     * the fragment must be built through create.
     */
    private val bookId: Int by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_BOOK_ID)
        if (value != null && value !is Int) {
            throw ClassCastException("Property $ARG_BOOK_ID has different class type")
        }
        value as Int
    }

    // Walks up the parent fragments, falling back to the host activity.
    private val listener: LocatorSelectedListener by ExtractorDelegate { thisRef: Fragment ->
        var parent = thisRef.parentFragment
        // The loop stops at the first listener ancestor or when the next step has no parent. If no
        // fragment matches, the activity is tried, and the lookup throws if that fails too.
        while (parent !is LocatorSelectedListener) {
            parent = parent?.parentFragment
            if (parent?.parentFragment == null) break
        }
        parent as? LocatorSelectedListener
            ?: thisRef.activity as? LocatorSelectedListener
            ?: throw IllegalStateException("Can't find suitable LocatorSelectedListener for $thisRef")
    }
    private val viewBinding by viewBinding(FragmentEpubBookmarksPageBinding::bind)
    private val bookmarksAdapter = MultiBindingAdapter(
        epubBookmark(::onBookmarkClick, ::onMoreClick),
    )

    /**
     * The bookmark id doubles as the request code so onListItemClicked can tell which bookmark the
     * menu belongs to. The item order here fixes the positions handled there.
     */
    private fun onMoreClick(id: Int) {
        ListBottomFragment
            .create(
                listOf(
                    ListItem(R.string.go),
                    ListItem(R.string.delete_bookmark, R.color.red),
                ),
                id
            )
            .show(childFragmentManager, null)
    }

    override fun onListItemClicked(requestCode: Int, position: Int) {
        viewModelFeature.getState().value.bookmarks
            .find { it.id == requestCode }
            ?.let {
                // Position 0 is the Go item and any other position means delete. A bookmark no
                // longer in state, for example one already removed, is silently ignored.
                when (position) {
                    0 -> onBookmarkClick(it.locator)
                    else -> onDeleteBookmarkClick(it.id)
                }
            }
    }

    /**
     * The delete message is sent only from the positive button. The negative button just closes
     * the dialog.
     */
    private fun onDeleteBookmarkClick(id: Int) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.warning)
            .setMessage(R.string.delete_bookmark_message)
            .setPositiveButton(R.string.yes) { _, _ ->
                viewModelFeature.accept(
                    EpubBookmarksFeature.Msg.DeleteBookmark(id)
                )
            }
            .setNegativeButton(R.string.no) { _, _ -> }
            .show()
    }

    /**
     * The listener is notified first, and the sheet is dismissed only when the direct parent is a
     * BaseBottomFragment.
     */
    private fun onBookmarkClick(locator: Locator) {
        listener.onLocatorSelected(locator)
        (parentFragment as? BaseBottomFragment)?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
        initRecycler()
    }

    private fun initRecycler() {
        viewBinding.rvBookmarks.configure(bookmarksAdapter) {
            applyRegularVerticalDecoration()
        }
    }

    private fun setOnClickListeners() {
        viewBinding.stateError.setOnRefreshListener {
            viewModelFeature.accept(EpubBookmarksFeature.Msg.GetBookmarks)
        }
    }

    /**
     * Each render replaces the whole list, and the empty and error views are shown or hidden
     * independently from their own state flags.
     */
    override fun renderState(state: EpubBookmarksFeature.State) {
        with(viewBinding) {
            bookmarksAdapter.setItems(state.bookmarks)
            tvEmpty.isVisible = state.isEmpty
            stateError.isVisible = state.isErrorVisible
        }
    }

    override fun handleNews(news: Any) {
        //ignore
    }

    companion object {
        private const val ARG_BOOK_ID = "arg_book_id"

        /**
         * The id is stored under ARG_BOOK_ID, where bookId reads it and passes it on to the view
         * model.
         */
        fun create(bookId: Int) = EpubBookmarksPageFragment().apply {
            arguments = bundleOf(
                ARG_BOOK_ID to bookId
            )
        }
    }
}

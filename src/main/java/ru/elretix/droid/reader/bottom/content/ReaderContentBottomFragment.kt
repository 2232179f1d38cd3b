/*
 * Full-screen bottom sheet that shows a book's chapters and bookmarks in two swipeable tabs, with
 * close and delete buttons. create() packs the links and book id into the fragment arguments, and
 * the argument delegates read them back. The pager sends the links to page 0 and the book id to
 * page 1. Delete opens a confirmation dialog; OK calls the DeleteBookListener obtained through
 * parents() and then dismisses the sheet.
 */
package ru.elretix.droid.reader.bottom.content

import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayoutMediator

import org.readium.r2.shared.publication.Link

import ru.elretix.droid.reader.R
import ru.elretix.droid.reader.bottom.content.pages.EpubBookmarksPageFragment
import ru.elretix.droid.reader.bottom.content.pages.ReaderContentPageFragment
import ru.elretix.droid.reader.databinding.FragmentReaderContentBinding
import ru.elretix.droid.reader.fragment.DeleteBookListener
import ru.elretix.droid.shared.ui.base.fragments.BaseBottomFragment
import ru.elretix.droid.shared.utils.argument
import ru.elretix.droid.shared.utils.parents
import ru.elretix.droid.shared.utils.delegates.viewBinding

class ReaderContentBottomFragment : BaseBottomFragment() {

    companion object {
        private const val ARG_LINKS = "arg_links"
        private const val ARG_BOOK_ID = "arg_book_id"

        /**
         * Passing data through arguments rather than constructor parameters lets it be restored
         * when the system recreates the fragment.
         */
        fun create(bookId: Int, links: List<Link>) = ReaderContentBottomFragment()
            .also {
                it.arguments = bundleOf(
                    ARG_LINKS to links,
                    ARG_BOOK_ID to bookId
                )
            }
    }

    override val layoutRes = R.layout.fragment_reader_content

    private val links by argument<List<Link>>(ARG_LINKS)
    private val bookId by argument<Int>(ARG_BOOK_ID)

    private val viewBinding by viewBinding(FragmentReaderContentBinding::bind)

    override val fullscreen = true

    private val listener by parents<DeleteBookListener>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
        initPager()
    }

    /**
     * The adapter is bound to this fragment, so the pages are child fragments that follow its
     * lifecycle. With a count of 2, position is 0 for chapters or 1 for bookmarks.
     */
    inner class PagerAdapter : FragmentStateAdapter(this@ReaderContentBottomFragment) {
        override fun getItemCount(): Int = 2
        override fun createFragment(position: Int): Fragment {
            return if (position == 0) ReaderContentPageFragment.create(links)
            else EpubBookmarksPageFragment.create(bookId)
        }
    }

    private fun initPager() {
        viewBinding.vpContent.adapter = PagerAdapter()
        // Titles use the same position-0 test as createFragment, so each tab label matches its
        // page; attach() connects the tabs to the pager.
        TabLayoutMediator(viewBinding.tlContent, viewBinding.vpContent) { tab, position ->
            tab.text = if (position == 0) getString(R.string.chapters) else getString(R.string.bookmarks)
        }.attach()
    }

    private fun setOnClickListeners() {
        viewBinding.btnClose.setOnClickListener { dismiss() }
        viewBinding.btnDelete.setOnClickListener {
            onDeleteClick()
        }
    }

    /**
     * The negative button has an empty handler, so No only closes the dialog and leaves the sheet
     * open.
     */
    private fun onDeleteClick() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.attention)
            .setMessage(R.string.are_you_sure_to_delete_book)
            .setPositiveButton(R.string.ok) { _, _ ->
                listener.onDeleteBook()
                // Runs after the listener has been told to delete the book, which closes the sheet
                // as well as the dialog.
                dismiss()
            }
            .setNegativeButton(R.string.no) { _, _ -> }
            .show()
    }
}

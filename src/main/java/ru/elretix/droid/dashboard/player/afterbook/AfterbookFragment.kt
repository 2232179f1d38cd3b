/*
 * Shows the screen that follows an audiobook. It has a title built from the book name, a child
 * block of similar audiobooks for the same id, and a button that opens a review. The id and name
 * travel in the arguments bundle set by create. The delegates read them on first use in
 * onViewCreated. Both back navigation and the review button call router.exit, and the button then
 * opens the review screen.
 */
package ru.elretix.droid.dashboard.player.afterbook

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.github.terrakok.cicerone.Router
import org.koin.android.ext.android.inject
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentAfterbookBinding
import ru.elretix.droid.dashboard.playwith.SameBooksBlockFragment
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.ui.base.fragments.BaseFragment
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding

class AfterbookFragment : BaseFragment(R.layout.fragment_afterbook) {

    companion object {
        private const val ARG_BOOK_ID = "arg_book_id"
        private const val ARG_BOOK_NAME = "arg_book_name"

        /**
         * This is the only shown place that fills the arguments bundle, and both delegated
         * properties fail if it is absent.
         */
        fun create(bookId: Int, bookName: String): AfterbookFragment = AfterbookFragment().apply {
            arguments = bundleOf(
                ARG_BOOK_ID to bookId,
                ARG_BOOK_NAME to bookName
            )
        }
    }

    private val router by inject<Router>()

    private val viewBinding: FragmentAfterbookBinding by viewBinding(FragmentAfterbookBinding::bind)

    // Reads the argument from the fragment's bundle; a missing value fails, a value of another type too
    private val bookId: Int by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_BOOK_ID)
        if (value != null && value !is Int) {
            throw ClassCastException("Property $ARG_BOOK_ID has different class type")
        }
        // A missing key or null arguments also fails here, because casting null to the non-null
        // Int type throws.
        value as Int
    }
    private val bookName: String by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_BOOK_NAME)
        if (value != null && value !is String) {
            throw ClassCastException("Property $ARG_BOOK_NAME has different class type")
        }
        value as String
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()

        initPlayWithBlock()
        viewBinding.tvTitle.text = getString(R.string.afterbook_title, bookName)
    }

    private fun initPlayWithBlock() {
        // Using replace instead of add means that when the view is recreated, the restored child
        // in the container is swapped out, so only one block is shown.
        childFragmentManager
            .beginTransaction()
            .replace(
                R.id.fl_books_container,
                SameBooksBlockFragment.create(
                    bookId = bookId,
                    type = Constants.TargetType.Audiobook
                )
            )
            .commit()
    }

    private fun setOnClickListeners() = with(viewBinding) {
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        btnMakeReview.setOnClickListener {
            // Calling exit before navigateTo removes this screen first, so backing out of the
            // review screen does not come back here.
            router.exit()
            router.navigateTo(
                screens.createReview(
                    bookId = bookId,
                    type = Constants.TargetType.Audiobook
                )
            )
        }
    }

    /**
     * This handles system back and the toolbar arrow the same way, by leaving through the router.
     */
    override fun onBackPressed() {
        router.exit()
    }
}

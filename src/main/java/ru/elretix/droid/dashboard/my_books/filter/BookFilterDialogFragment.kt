/*
 * Dialog for picking how the user's book list is ordered or filtered. On open it reads the stored
 * BooksFilter from Prefs and colours the matching option white and the rest inactive. Tapping an
 * option or Reset saves the new value to Prefs, calls Changes.onBooksFilterChanged(), then
 * dismisses, in that order.
 */
package ru.elretix.droid.dashboard.my_books.filter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.koin.android.ext.android.inject
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.LayoutMyBooksFilterBinding
import ru.elretix.droid.shared.entity.BooksFilter
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.fragments.BaseDialogFragment
import ru.elretix.droid.shared.utils.Changes
import ru.elretix.droid.shared.utils.delegates.viewBinding

internal class BookFilterDialogFragment : BaseDialogFragment(R.layout.layout_my_books_filter) {

    private val prefs: Prefs by inject()
    private val changes: Changes by inject()
    /**
     * Bound from the layout's view, so it is only touched from onViewCreated onward.
     */
    private val viewBinding by viewBinding(LayoutMyBooksFilterBinding::bind)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setOnClickListeners()
    }

    private fun initViews() {
        viewBinding.apply {
            // Inside this block `this` is the stored filter. If it is READER, only tvByReader
            // turns white and the other three get colorInactive.
            with(prefs.myBooksFilter) {
                tvByReader.setActiveColor { this == BooksFilter.READER }
                tvByDate.setActiveColor { this == BooksFilter.DATE }
                tvByName.setActiveColor { this == BooksFilter.NAME }
                tvByAuthor.setActiveColor { this == BooksFilter.AUTHOR }
            }
        }
    }

    /**
     * The lambda is evaluated once, when the colour is set. requireContext() throws if the
     * fragment is no longer attached.
     */
    private fun TextView.setActiveColor(isActive: () -> Boolean) {
        setTextColor(ContextCompat.getColor(requireContext(), if (isActive()) R.color.white else R.color.colorInactive))
    }

    private fun setOnClickListeners() {
        viewBinding.apply {
            // Cancel closes the dialog without writing Prefs, so the stored filter stays as it
            // was.
            btnCancel.setOnClickListener { dismiss() }
            // Reset stores DATE, so it has the same effect as tapping tvByDate.
            btnReset.setOnClickListener {
                prefs.myBooksFilter = BooksFilter.DATE
                // The value is saved before the notice is sent.
                changes.onBooksFilterChanged()
                dismiss()
            }
            tvByAuthor.setOnClickListener {
                prefs.myBooksFilter = BooksFilter.AUTHOR
                changes.onBooksFilterChanged()
                dismiss()
            }
            tvByDate.setOnClickListener {
                prefs.myBooksFilter = BooksFilter.DATE
                changes.onBooksFilterChanged()
                dismiss()
            }
            tvByName.setOnClickListener {
                prefs.myBooksFilter = BooksFilter.NAME
                changes.onBooksFilterChanged()
                dismiss()
            }
            tvByReader.setOnClickListener {
                prefs.myBooksFilter = BooksFilter.READER
                changes.onBooksFilterChanged()
                dismiss()
            }
        }
    }
}

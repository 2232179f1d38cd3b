/*
 * Shows a non-fullscreen bottom sheet with a book's image, title, joined author names and a
 * tappable author list. The create factory packs the inputs into the fragment's arguments, and the
 * argument delegates read them back. Tapping an author reports it to a Listener obtained through
 * parents(), then closes the sheet.
 */
package ru.elretix.droid.dashboard.bookcard

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import com.rerekt.rekukler.dsl.dividerItemDecoration
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentAuthorsBottomBinding
import ru.elretix.droid.shared.entity.IdName
import ru.elretix.droid.shared.list_delegates.authorList
import ru.elretix.droid.shared.ui.base.fragments.BaseBottomFragment
import ru.elretix.droid.shared.utils.argument
import ru.elretix.droid.shared.utils.getDp
import ru.elretix.droid.shared.utils.load
import ru.elretix.droid.shared.utils.parents
import ru.elretix.droid.shared.utils.delegates.viewBinding

class AuthorsBottomFragment : BaseBottomFragment() {

    interface Listener {
        fun onAuthorClick(author: IdName)
    }

    // Resolved from the parent fragment chain, falling back to the host activity
    private val listener: Listener by parents()

    private val imageUrl by argument<String>(ARG_IMAGE)
    private val title by argument<String>(ARG_TITLE)
    private val authors by argument<List<IdName>>(ARG_AUTHORS)

    /**
     * Built lazily on first use in onViewCreated, with its items set once from the authors
     * argument. A tap calls the listener before dismiss().
     */
    private val adapter by lazy {
        MultiBindingAdapter(authorList {
            listener.onAuthorClick(it)
            dismiss()
        }).apply { setItems(authors) }
    }

    private val viewBinding by viewBinding(FragmentAuthorsBottomBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewBinding) {
            ivImage.load(imageUrl)
            tvBookName.text = title
            // joinToString uses its default ", " separator, so authors named A and B show as "A,
            // B".
            tvAuthor.text = authors.joinToString(transform = { it.name })
            btnClose.setOnClickListener { dismiss() }
            rvAuthors.configure(adapter) {
                // Spacing between rows is 8 dp, converted by getDp.
                dividerItemDecoration(getDp(8))
            }
        }
    }

    override val fullscreen: Boolean = false
    override val layoutRes = R.layout.fragment_authors_bottom

    companion object {

        private const val ARG_IMAGE = "arg_image"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_AUTHORS = "arg_authors"

        /**
         * The bundle keys must match the ones the argument delegates read, or those properties
         * cannot find their values.
         */
        fun create(imageUrl: String, title: String, authors: List<IdName>): AuthorsBottomFragment {
            return AuthorsBottomFragment().apply {
                arguments = bundleOf(
                    ARG_IMAGE to imageUrl,
                    ARG_TITLE to title,
                    ARG_AUTHORS to authors
                )
            }
        }
    }
}

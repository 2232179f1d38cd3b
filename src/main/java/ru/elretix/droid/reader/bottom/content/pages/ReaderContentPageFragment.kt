/*
 * Shows a publication's table of contents as a flat, indented list and reports the chosen entry as
 * a reading position. The tree of links passed in the arguments is flattened depth-first into
 * (depth, link) pairs for the adapter. A click turns the link into a locator and sends it to the
 * nearest LocatorSelectedListener among the parent fragments or the activity. It then closes the
 * enclosing bottom sheet.
 */
package ru.elretix.droid.reader.bottom.content.pages

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import com.rerekt.rekukler.dsl.dividerItemDecoration
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.toLocator
import ru.elretix.droid.reader.R
import ru.elretix.droid.reader.bottom.content.LocatorSelectedListener
import ru.elretix.droid.reader.databinding.FragmentReaderContentPageBinding
import ru.elretix.droid.shared.list_delegates.chapterTitle
import ru.elretix.droid.shared.list_delegates.epubLink
import ru.elretix.droid.shared.ui.base.fragments.BaseBottomFragment
import ru.elretix.droid.shared.ui.base.fragments.BaseFragment
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.getDp

class ReaderContentPageFragment :
        BaseFragment(R.layout.fragment_reader_content_page) {

    @Suppress("UNCHECKED_CAST")
    private val links: List<Link> by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_LINKS)
        // Only the container is checked: a non-list value throws, while list elements are cast
        // unchecked because of type erasure.
        if (value != null && value !is List<*>) {
            throw ClassCastException("Property $ARG_LINKS has different class type")
        }
        value as List<Link>
    }
    private val viewBinding by viewBinding(FragmentReaderContentPageBinding::bind)

    // Looks up the parent fragment chain, falling back to the activity
    private val listener: LocatorSelectedListener by ExtractorDelegate { thisRef: Fragment ->
        var parent = thisRef.parentFragment
        // The direct parent is tested by the loop condition, and the climb stops at the topmost
        // fragment, which the when below still tests before falling back to the activity.
        while (parent !is LocatorSelectedListener) {
            parent = parent?.parentFragment
            if (parent?.parentFragment == null) break
        }
        when {
            parent is LocatorSelectedListener -> parent
            thisRef.activity is LocatorSelectedListener -> thisRef.activity as LocatorSelectedListener
            else -> throw IllegalStateException("Can't find suitable LocatorSelectedListener for $thisRef")
        }
    }

    private val contentAdapter = MultiBindingAdapter(
            epubLink { onLinkClick(it) },
            chapterTitle()
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecycler()
    }

    private fun onLinkClick(link: Link) {
        val locator = link.toLocator()
        listener.onLocatorSelected(
                if (locator.locations.fragments.isEmpty()) {
                    locator.copyWithLocations(progression = 0.0)
                } else {
                    locator
                }
        )

        (parentFragment as? BaseBottomFragment)?.dismiss()
    }

    private fun initRecycler() = viewBinding.rvContent.configure(contentAdapter) {
        dividerItemDecoration(getDp(12))
    }.also { _ ->
        val list = mutableListOf<Pair<Int, Link?>>()
        // For example, A with child B, and B with child C, yields [(0,A), (1,B), (2,C)], each
        // parent before its descendants.
        links.forEach { link ->
            val children = childrenOf(0 to link)
            list.add(0 to link)
            list.addAll(children)
        }
        contentAdapter.setItems(list)
    }

    /**
     * Recursive pre-order walk in which each nesting level adds one to the depth, so the result
     * holds every descendant of the parent but not the parent itself.
     */
    private fun childrenOf(parent: Pair<Int, Link>): List<Pair<Int, Link?>> {
        val nextIndent = parent.first + 1
        val list = mutableListOf<Pair<Int, Link?>>()
        parent.second.children.forEach { link ->
            list.add(nextIndent to link)
            list.addAll(childrenOf(nextIndent to link))
        }
        return list
    }

    companion object {
        private const val ARG_LINKS = "arg_links"

        /**
         * Links are stored in the fragment arguments and read back lazily by the links delegate.
         */
        fun create(
                links: List<Link>
        ): ReaderContentPageFragment = ReaderContentPageFragment().apply {
            arguments = bundleOf(
                    ARG_LINKS to links
            )
        }
    }
}

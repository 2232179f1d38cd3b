/*
 * Shows the books for one tag in a list and forwards user actions to a TagBooksFeature built for
 * that tag. The tag comes from the fragment arguments set by create, titles the toolbar and is
 * passed to the feature through Koin. Book clicks log an analytics event and navigate through the
 * Router. Like clicks from list rows and from the MoreBottomFragment sheet both become
 * Msg.OnLikeClick. Each State that arrives replaces the adapter items and shows or hides the
 * loading and error views.
 */
package ru.elretix.droid.dashboard.tag_books

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.github.terrakok.cicerone.Router
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.more.MoreBottomFragment
import ru.elretix.droid.dashboard.bookcard.more.toMoreData
import ru.elretix.droid.dashboard.databinding.FragmentTagBooksBinding
import ru.elretix.droid.dashboard.tag_books.TagBooksFeature.Msg
import ru.elretix.droid.dashboard.tag_books.TagBooksFeature.State
import ru.elretix.droid.dashboard.utils.BookActionDelegate
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.list_delegates.book
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyLineDividerDecoration

class TagBooksFragment : ElmFragment<State, Any>(R.layout.fragment_tag_books),
    MoreBottomFragment.Listener {

    /**
     * Lazy, so arguments are read only on first use, by which time create has set them; the tag
     * becomes the feature's Koin parameter.
     */
    override val viewModelFeature by lazy {
        getViewModel<TagBooksFeature>(parameters = { parametersOf(bookTag) })
    }
    private val router: Router by inject()
    private val analysisEventsController: AnalysisEventsController by inject()
    internal val bookActionDelegate: BookActionDelegate by inject()

    /**
     * Bottom-sheet callback; it sends the same message as the row's like button, so both paths
     * share one state update.
     */
    override fun onChangeSavedStateClick(id: Int, type: Constants.TargetType) {
        viewModelFeature.accept(Msg.OnLikeClick(id, type))
    }

    private val viewBinding by viewBinding(FragmentTagBooksBinding::bind)

    // Reads the tag from the fragment arguments; it must be present and be a String
    private val bookTag by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_TAG)
        // A null value passes this check, but the cast below still fails on it, so a missing tag
        // is an error too.
        if (value != null && value !is String) {
            throw ClassCastException("Property $ARG_TAG has different class type")
        }
        value as String
    }
    /**
     * Used as the source label on every analytics event this list sends.
     */
    private val analysisTag by lazy { "tag: $bookTag" }

    private val tagBooksAdapter = MultiBindingAdapter(
        book(
            onBookClicked = {
                analysisEventsController.bookClickPrepage(analysisTag)
                router.navigateTo(screens.book(it.bookId, targetType = it.type))
            },
            onActionClicked = { bookItemNetwork ->
                if (bookItemNetwork.isPurchased.not()) {
                    // The buy event is sent only for books not yet purchased; bookClickPrepage
                    // below is logged either way. The delegate runs in lifecycleScope, so it stops
                    // when the fragment is destroyed.
                    analysisEventsController.buyButtonClick(
                        analysisTag,
                        bookItemNetwork.title,
                        type = bookItemNetwork.type
                    )
                }
                analysisEventsController.bookClickPrepage(analysisTag)
                lifecycleScope.launch { bookActionDelegate(bookItemNetwork) }
            },
            onLikeClicked = { id, type -> viewModelFeature.accept(Msg.OnLikeClick(id, type)) },
            onMoreClick = {
                val fragment = MoreBottomFragment.create(it.toMoreData())
                fragment.show(childFragmentManager, null)
            }
        )
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The raw tag string is the title, with no formatting.
        viewBinding.toolbar.title = bookTag
        setOnClickListeners()
        initRecycler()
    }

    private fun initRecycler() {
        viewBinding.rvTagBooks.configure(tagBooksAdapter) {
            applyLineDividerDecoration()
        }
    }

    private fun setOnClickListeners() {
        viewBinding.apply {
            toolbar.setNavigationOnClickListener { onBackPressed() }
            // Refresh on the error view retries by sending GetBooks again.
            stateError.setOnRefreshListener { viewModelFeature.accept(Msg.GetBooks) }
        }
    }

    override fun renderState(state: State) {
        // The whole list is replaced on each state. Loading and error visibility come from
        // separate flags.
        tagBooksAdapter.setItems(state.books)
        viewBinding.viewLoading.isVisible = state.isLoading
        viewBinding.stateError.isVisible = state.isErrorVisible
    }

    override fun handleNews(news: Any) = Unit

    override fun onBackPressed() {
        // Back goes through the Router rather than the default fragment back stack.
        router.exit()
    }

    companion object {

        private const val ARG_TAG = "arg_tag"

        /**
         * Use this factory so ARG_TAG is present. Without it, bookTag fails on first access.
         */
        fun create(bookTag: String) = TagBooksFragment().apply {
            this.arguments = bundleOf(ARG_TAG to bookTag)
        }
    }
}

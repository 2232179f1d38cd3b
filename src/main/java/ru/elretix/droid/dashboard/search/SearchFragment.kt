/*
 * Search screen. Query changes are debounced before SearchFeature.Msg.Search is sent, and State is
 * rendered by swapping one RecyclerView between two adapters: popular searches and books. Tapping
 * a popular query writes it into the search view. Book rows navigate, run book actions, toggle
 * likes through the feature and open MoreBottomFragment, whose listener calls back into
 * onChangeSavedStateClick.
 */
package ru.elretix.droid.dashboard.search

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.github.terrakok.cicerone.Router
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.more.MoreBottomFragment
import ru.elretix.droid.dashboard.bookcard.more.toMoreData
import ru.elretix.droid.dashboard.databinding.FragmentSearchBinding
import ru.elretix.droid.dashboard.utils.BookActionDelegate
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.list_delegates.book
import ru.elretix.droid.shared.list_delegates.search
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding

/**
 * Search screen: popular queries while the query is blank, found books otherwise. Typing is
 * debounced; a query with no match shows the empty state.
 */
class SearchFragment : ElmFragment<SearchFeature.State, SearchFeature.News>(R.layout.fragment_search),
    MoreBottomFragment.Listener {

    /**
     * The value is read from the arguments on every access. It is null when the screen was created
     * with a null query.
     */
    private val initQuery: String? get() = arguments?.getString(ARG_QUERY)

    /**
     * The initial query is handed to the feature as its Koin parameter.
     */
    override val viewModelFeature: SearchFeature by inject { parametersOf(initQuery) }
    private val router: Router by inject()
    private val bookActionDelegate: BookActionDelegate by inject()
    private val viewBinding by viewBinding(FragmentSearchBinding::bind)
    /**
     * Parent job of the debounce coroutines. cancelChildren drops a pending search without
     * cancelling this job, so new searches can still be launched on it.
     */
    private val queryJob = SupervisorJob()

    private val popularAdapter = MultiBindingAdapter(search { viewBinding.svLibrary.setQuery(it) })
    private val booksAdapter = MultiBindingAdapter(
        book(
            onBookClicked = { router.navigateTo(screens.book(it.bookId, targetType = it.type)) },
            onActionClicked = { lifecycleScope.launch { bookActionDelegate(it) } },
            onLikeClicked = { id, type -> onChangeSavedStateClick(id, type) },
            onMoreClick = { MoreBottomFragment.create(it.toMoreData()).show(childFragmentManager, null) }
        )
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewBinding) {
            toolbar.setNavigationOnClickListener { onBackPressed() }
            rvSearchResult.configure(popularAdapter)
            // The initial query is written before the change listener is attached, so this write
            // cannot schedule a search through that listener.
            initQuery?.let { svLibrary.setQuery(it) }
            svLibrary.setOnQueryChangedListener {
                // Each change cancels the pending search and starts a new 400 ms wait. Typing "a",
                // "ab", "abc" less than 400 ms apart sends only Search("abc").
                queryJob.cancelChildren()
                lifecycleScope.launch(queryJob) {
                    delay(400)
                    viewModelFeature.accept(SearchFeature.Msg.Search(it))
                }
            }
        }
    }

    override fun renderState(state: SearchFeature.State) = with(viewBinding) {
        // POPULARS shows the popular list, and any other search state shows books.
        val isPopulars = state.searchState == SearchState.POPULARS
        val adapter = if (isPopulars) popularAdapter else booksAdapter
        // The adapter is replaced only when it changes. Assigning the same one again on every
        // render would rebind the whole list.
        if (rvSearchResult.adapter !== adapter) rvSearchResult.adapter = adapter
        // Only the visible adapter gets new items; the hidden one keeps its old items until it is
        // shown again.
        if (isPopulars) popularAdapter.setItems(state.popularSearches) else booksAdapter.setItems(state.books)
        tvSearchTitle.isVisible = isPopulars
        viewLoading.isVisible = state.isLoading
        groupEmpty.isVisible = state.isEmpty
    }

    override fun handleNews(news: SearchFeature.News) {
        if (news is SearchFeature.News.Failure) showMessage(news.message)
    }

    /**
     * Both the book rows and MoreBottomFragment's listener call this, so a like from either place
     * goes through the feature.
     */
    override fun onChangeSavedStateClick(id: Int, type: Constants.TargetType) {
        viewModelFeature.accept(SearchFeature.Msg.OnLikeClick(id, type))
    }

    override fun onBackPressed() {
        router.exit()
    }

    companion object {
        private const val ARG_QUERY = "arg_query"

        /**
         * A null query is stored as a null string, which makes initQuery null as well.
         */
        fun create(query: String?) = SearchFragment().apply { arguments = bundleOf(ARG_QUERY to query) }
    }
}

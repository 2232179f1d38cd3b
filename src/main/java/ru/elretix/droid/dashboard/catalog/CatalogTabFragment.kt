/*
 * Shows a searchable, paged list of selections and opens a child screen for the one tapped. Search
 * text, a next-page request and an error refresh each become a message sent to CatalogFeature.
 * Each new State is drawn by renderState, and each News is handled by handleNews. Search input
 * waits in coroutines under queryJob, so fast typing sends a single OnSearch.
 */
package ru.elretix.droid.dashboard.catalog

import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.github.terrakok.cicerone.Router
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.rerekt.rekukler.dsl.configure
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.catalog.genre_childs.GenreChildsFragment
import ru.elretix.droid.dashboard.databinding.FragmentCatalogBinding
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.Selection
import ru.elretix.droid.shared.list_delegates.selectionList
import ru.elretix.droid.shared.list_delegates.verticalLoading
import ru.elretix.droid.shared.ui.base.paginator.PaginatorRecyclerAdapter
import ru.elretix.droid.shared.ui.base.tabs.ElmTabFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyRegularVerticalDecoration
import ru.elretix.droid.shared.utils.scrollToTopIfItemInserted

class CatalogTabFragment :
    ElmTabFragment<CatalogFeature.State, CatalogFeature.News>(R.layout.fragment_catalog) {

    private val router: Router by inject()
    /**
     * Parent of the pending search coroutines. cancelChildren stops those coroutines but leaves
     * this job active, so later launches still run.
     */
    private val queryJob = SupervisorJob()
    private val viewBinding: FragmentCatalogBinding by viewBinding(FragmentCatalogBinding::bind)
    /**
     * Built on first use. When the adapter requests the next page, it sends LoadMore to the
     * feature.
     */
    private val adapter by lazy {
        PaginatorRecyclerAdapter(
            arrayOf(selectionList(::onSelectionClick),
            verticalLoading()),
            nextPageCallback = { viewModelFeature.accept(CatalogFeature.Msg.LoadMore) }
        )
    }
    /**
     * Resolved through Koin on first access, with no qualifier and no parameters.
     */
    override val viewModelFeature: CatalogFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel(null, CatalogFeature::class, null)
    }

    private fun onSelectionClick(selection: Selection) {
        // The lambda builds the fragment only when the router runs the screen. It passes the
        // tapped selection's id and title.
        router.navigateTo(FragmentScreen {
            GenreChildsFragment.create(
                selection.id,
                selection.title
            )
        })
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecycler()
        setOnClickListeners()
        initSearchView()
    }

    private fun initSearchView() {
        with(viewBinding) {
            searchView.setOnQueryChangedListener { query ->
                // Debounce: only the latest query is sent after the pause
                queryJob.cancelChildren()
                // For example, typing two letters within SEARCH_DELAY cancels the first wait, so
                // only the second query reaches the feature.
                lifecycleScope.launch(queryJob) {
                    delay(Constants.SEARCH_DELAY)
                    viewModelFeature.accept(CatalogFeature.Msg.OnSearch(query))
                }
            }
        }
    }

    private fun setOnClickListeners() {
        with(viewBinding) {
            // Refreshing the error view retries by sending LoadMore, the same message the adapter
            // sends for the next page.
            stateError.setOnRefreshListener { viewModelFeature.accept(CatalogFeature.Msg.LoadMore) }
        }
    }

    private fun initRecycler() {
        viewBinding.rvCatalog.configure(adapter) {
            applyRegularVerticalDecoration()
        }
        viewBinding.rvCatalog.scrollToTopIfItemInserted()
    }

    override fun renderState(state: CatalogFeature.State) {
        // The adapter gets the current items and isNewPageLoading, the flag that says whether a
        // further page is loading.
        adapter.updatePagingList(state.items, state.isNewPageLoading)
        with(viewBinding) {
            stateError.isVisible = state.isErrorVisible
            viewLoading.isGone = !state.isEmptyLoading
        }
    }

    override fun handleNews(news: CatalogFeature.News) {
        when (news){
            is CatalogFeature.News.Failure -> showMessage(news.message)
        }
    }

}

/*
 * Shows a paginated list of books of one BookListType under a given title, driven by
 * BooksListFeature. User actions become Msg values passed to accept. renderState pushes the books,
 * the page-loading flag, the error flag and the empty-loading flag back into the adapter and
 * views, and Failure news shows a message. Book taps log an analytics event and navigate through
 * the router. Action taps log analytics, then run BookActionDelegate. The more button opens
 * MoreBottomFragment, whose Listener callback sends likes to the same Msg as the list's like
 * button.
 */
package ru.elretix.droid.dashboard.showcase.list

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.github.terrakok.cicerone.Router
import com.rerekt.rekukler.dsl.configure
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.more.MoreBottomFragment
import ru.elretix.droid.dashboard.bookcard.more.toMoreData
import ru.elretix.droid.dashboard.databinding.FragmentBooksListBinding
import ru.elretix.droid.dashboard.utils.BookActionDelegate
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookListType
import ru.elretix.droid.shared.list_delegates.book
import ru.elretix.droid.shared.list_delegates.verticalLoading
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.ui.base.paginator.PaginatorRecyclerAdapter
import ru.elretix.droid.shared.utils.argument
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyLineDividerDecoration

class BooksListFragment: ElmFragment<BooksListFeature.State, BooksListFeature.News>(R.layout.fragment_books_list), MoreBottomFragment.Listener {
    companion object {
        private const val ARG_TYPE = "arg_type"
        private const val ARG_TITLE = "arg_title"

        /**
         * Stores title and type under the keys the argument delegates read back, so the fragment
         * must be built here for those reads to find values.
         */
        fun create(title: String, type: BookListType) = BooksListFragment().apply {
            arguments = bundleOf(
                ARG_TITLE to title,
                ARG_TYPE to type
            )
        }
    }

    private val type by argument<BookListType>(ARG_TYPE)
    private val title by argument<String>(ARG_TITLE)
    private val router by inject<Router>()
    private val searchQueryJob = SupervisorJob()
    private val analysisEventsController: AnalysisEventsController by inject()
    private val bookActionDelegate: BookActionDelegate by inject()

    /**
     * The feature is resolved with type as a parameter, so first access reads arguments and must
     * come after create has set them.
     */
    override val viewModelFeature: BooksListFeature by inject { parametersOf(type) }

    private val viewBinding: FragmentBooksListBinding by viewBinding(FragmentBooksListBinding::bind)

    /**
     * Built lazily on first use in initRecylcer or renderState, so each later state goes to the
     * same instance; reaching the end of the list sends LoadMore.
     */
    private val adapter by lazy {
        PaginatorRecyclerAdapter(
            nextPageCallback = { viewModelFeature.accept(BooksListFeature.Msg.LoadMore) },
            binders = arrayOf(
                book(
                    onBookClicked = {
                        analysisEventsController.bookClickPrepage(prepage = title)
                        router.navigateTo(screens.book(it.bookId, targetType = it.type))
                    },
                    onActionClicked = { item ->
                        if (!item.isPurchased) {
                            // The buy-click event is logged only for items not yet purchased,
                            // while the prepage event below is logged either way.
                            analysisEventsController.buyButtonClick(section = title, item = item.title, type = item.type)
                        }
                        analysisEventsController.bookClickPrepage(prepage = title)
                        lifecycleScope.launch {
                            // Runs inside lifecycleScope, so the work is cancelled when the
                            // fragment's lifecycle is destroyed.
                            bookActionDelegate(item)
                        }
                    },
                    onLikeClicked = { id, type -> onChangeSavedStateClick(id, type) },
                    onMoreClick = { item ->
                        MoreBottomFragment.create(item.toMoreData())
                            .show(childFragmentManager, null)
                    }
                ),
                verticalLoading()
            )
        )
    }

    /**
     * Both the list's like button and MoreBottomFragment's Listener callback arrive here, giving
     * one path for saved-state changes.
     */
    override fun onChangeSavedStateClick(id: Int, type: Constants.TargetType) {
        viewModelFeature.accept(BooksListFeature.Msg.OnLikeClick(id, type))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setOnClickListeners()
        initRecylcer()
    }

    override fun renderState(state: BooksListFeature.State) {
        with(state) {
            // The adapter gets the whole current list plus whether a next page is loading, so it
            // can show the verticalLoading row at the end.
            adapter.updatePagingList(books, isNewPageLoading)
            viewBinding.stateError.isVisible = isErrorVisible
            viewBinding.viewEmptyLoading.isVisible = isEmptyLoading
        }
    }

    override fun handleNews(news: BooksListFeature.News) {
        // News other than Failure is ignored.
        if (news is BooksListFeature.News.Failure) {
            showMessage(news.message)
        }
    }

    private fun initRecylcer() {
        viewBinding.rvList.configure(adapter) {
            applyLineDividerDecoration()
        }
        // Removing the animator stops item animations on each re-render of the list.
        viewBinding.rvList.itemAnimator = null
    }

    private fun setOnClickListeners() {
        with(viewBinding) {
            tvTitle.text = title
            // Retrying from the error state sends LoadMore rather than a separate reload message.
            stateError.setOnRefreshListener { viewModelFeature.accept(BooksListFeature.Msg.LoadMore) }
            btnBack.setOnClickListener { onBackPressed() }
        }
    }

    override fun onBackPressed() {
        router.exit()
    }
}

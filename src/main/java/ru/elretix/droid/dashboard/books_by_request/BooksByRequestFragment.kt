/*
 * Shows a paged list of books fetched for a request string passed in as a fragment argument,
 * together with a title and a search field. The request is handed to the Koin-built feature, whose
 * state is drawn by renderState and whose Failure news is shown as a message. User actions go back
 * to the feature as messages: like clicks from rows or the more sheet, LoadMore from paging and
 * the error refresh, and debounced query changes. Book and buy clicks also send analytics events,
 * naming the section by the state title or else the argument title, and open screens through the
 * Cicerone router.
 */
package ru.elretix.droid.dashboard.books_by_request

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.github.terrakok.cicerone.Router
import com.rerekt.rekukler.dsl.configure
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.more.MoreBottomFragment
import ru.elretix.droid.dashboard.bookcard.more.toMoreData
import ru.elretix.droid.dashboard.databinding.FragmentBooksListBinding
import ru.elretix.droid.dashboard.group.filters.GroupFilterBottomFragment
import ru.elretix.droid.dashboard.utils.BookActionDelegate
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.list_delegates.book
import ru.elretix.droid.shared.list_delegates.verticalLoading
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.ui.base.paginator.PaginatorRecyclerAdapter
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyLineDividerDecoration

class BooksByRequestFragment : ElmFragment<
    BooksByRequestFeature.State,
    BooksByRequestFeature.News
>(R.layout.fragment_books_list), MoreBottomFragment.Listener {
    // Reads a fragment argument, failing when it holds a value of another type
    private val request: String by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_REQUEST)
        if (value != null && value !is String) {
            throw ClassCastException("Property $ARG_REQUEST has different class type")
        }
        // A missing argument gives null, and this cast then throws, so a request is required.
        value as String
    }
    private val title: String? by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_TITLE)
        if (value != null && value !is String) {
            throw ClassCastException("Property $ARG_TITLE has different class type")
        }
        // The title may be absent; null passes through unchanged.
        value as String?
    }

    // The request argument is read when the feature is first built, so the arguments must already
    // be set, as create does.
    override val viewModelFeature: BooksByRequestFeature by viewModel { parametersOf(request) }
    private val analysisEventsController: AnalysisEventsController by inject()
    private val router: Router by inject()
    // Parent of pending search coroutines; cancelChildren cancels only its children, so the job
    // stays active for the next launch.
    private val searchQueryJob: CompletableJob = SupervisorJob()
    private val bookActionDelegate: BookActionDelegate by inject()
    // Built on first use in initRecycler; it holds book rows plus a loading footer, and reaching
    // the list end sends LoadMore.
    private val booksAdapter: PaginatorRecyclerAdapter by lazy {
        PaginatorRecyclerAdapter(
            binders = arrayOf(
                book(
                    onBookClicked = {
                        analysisEventsController.bookClickPrepage(
                            prepage = viewModelFeature.getState().value.title
                                ?: title
                                ?: ""
                        )
                        router.navigateTo(screens.book(it.bookId, targetType = it.type))
                    },
                    onActionClicked = {
                        if (!it.isPurchased) {
                            // The buy event is reported only for items not yet purchased, while
                            // the prepage event below is sent for every action click.
                            analysisEventsController.buyButtonClick(
                                section = viewModelFeature.getState().value.title
                                    ?: title
                                    ?: "",
                                item = it.title,
                                type = it.type
                            )
                        }
                        analysisEventsController.bookClickPrepage(
                            prepage = viewModelFeature.getState().value.title
                                ?: title
                                .orEmpty()
                        )
                        lifecycleScope.launch {
                            // Runs in the fragment's lifecycleScope, so it is cancelled when the
                            // fragment is destroyed.
                            bookActionDelegate.invoke(it)
                        }
                    },
                    onLikeClicked = { id, type ->
                        viewModelFeature.accept(BooksByRequestFeature.Msg.OnLikeClick(id, type))
                    },
                    onMoreClick = {
                        MoreBottomFragment.create(it.toMoreData()).show(childFragmentManager, null)
                    }
                ),
                verticalLoading()
            ),
            nextPageCallback = {
                viewModelFeature.accept(BooksByRequestFeature.Msg.LoadMore)
            }
        )
    }

    private val viewBinding: FragmentBooksListBinding by viewBinding(FragmentBooksListBinding::bind)

    // Callback from MoreBottomFragment; it sends the same like message as the heart on a list row.
    override fun onChangeSavedStateClick(id: Int, type: Constants.TargetType) {
        viewModelFeature.accept(BooksByRequestFeature.Msg.OnLikeClick(id, type))
    }

    // The views are wired in this order: click listeners, then the list, then the search listener.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
        initRecycler()
        initSearchListener()
    }

    private fun setOnClickListeners() {
        // The filters button is hidden, although its click handler below and its tint in
        // renderState are still set.
        viewBinding.btnFilters.visibility = View.GONE
        viewBinding.btnNotification.visibility = View.GONE
        viewBinding.btnFilters.setOnClickListener {
            GroupFilterBottomFragment.create(viewModelFeature.getState().value.filters)
                .show(childFragmentManager, null)
        }
        viewBinding.btnBack.setOnClickListener { onBackPressed() }
        // Refreshing the error view retries by asking for the next page.
        viewBinding.stateError.setOnRefreshListener {
            viewModelFeature.accept(BooksByRequestFeature.Msg.LoadMore)
        }
    }

    private fun initSearchListener() {
        viewBinding.svBooks.setOnQueryChangedListener {
            // Debounce: only the latest query is sent after the pause
            searchQueryJob.cancelChildren()
            lifecycleScope.launch(searchQueryJob) {
                // Each keystroke cancels the previous wait, so typing "a" then "ab" within 400 ms
                // sends only "ab".
                delay(400L)
                viewModelFeature.accept(BooksByRequestFeature.Msg.OnQueryChanged(it))
            }
        }
    }

    private fun initRecycler() {
        viewBinding.rvList.configure(booksAdapter) {
            applyLineDividerDecoration()
        }
        // Item animations are off, so each new state is applied to the list without change
        // animations.
        viewBinding.rvList.itemAnimator = null
    }

    override fun renderState(state: BooksByRequestFeature.State) {
        with(state) {
            booksAdapter.updatePagingList(books, isNewPageLoading)
            // The title from state wins; the argument title is the fallback.
            viewBinding.tvTitle.text = this.title ?: this@BooksByRequestFragment.title
            viewBinding.viewEmptyLoading.visibility = if (isLoading) View.VISIBLE else View.GONE
            viewBinding.tvBooksEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
            viewBinding.stateError.visibility = if (isErrorVisible) View.VISIBLE else View.GONE
            // Hidden only when there are no books and the query is blank; a query such as "x" with
            // zero results keeps it visible so it can still be edited.
            viewBinding.svBooks.visibility =
                if (!(books.isEmpty() && query.isBlank())) View.VISIBLE else View.GONE
            // Tinted with the primary colour when any filter is set, white otherwise.
            viewBinding.btnFilters.imageTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        if (filters.isNotEmpty()) R.color.colorPrimary
                        else R.color.white
                    )
                )
        }
    }

    override fun handleNews(news: BooksByRequestFeature.News) {
        // Failure is the only news case handled here.
        when (news) {
            is BooksByRequestFeature.News.Failure -> showMessage(news.message)
        }
    }

    override fun onBackPressed() {
        router.exit()
    }

    companion object {
        private const val ARG_REQUEST = "arg_request"
        private const val ARG_TITLE = "arg_title"

        /**
         * Packs the request and the optional title into the arguments that the delegates above
         * read back.
         */
        fun create(request: String, title: String?) = BooksByRequestFragment().apply {
            arguments = bundleOf(
                ARG_REQUEST to request,
                ARG_TITLE to title
            )
        }
    }
}

/*
 * Shows the books of one group as a paged, searchable list in an Elm-style screen. User actions
 * become GroupBooksFeature messages sent through accept, and renderState redraws every view from
 * each new State, while handleNews shows failure messages. The group id comes from the arguments
 * set by create and is passed to the injected feature. The adapter asks for further pages with
 * LoadMore, and search input is debounced through a SupervisorJob. The filter and more-actions
 * bottom sheets are shown as child fragments and report back through the listener interfaces this
 * class implements.
 */
package ru.elretix.droid.dashboard.group

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.github.terrakok.cicerone.Router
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
import ru.elretix.droid.dashboard.databinding.FragmentBooksListBinding
import ru.elretix.droid.dashboard.group.filters.GroupFilterBottomFragment
import ru.elretix.droid.dashboard.utils.BookActionDelegate
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.Filter
import ru.elretix.droid.shared.list_delegates.book
import ru.elretix.droid.shared.list_delegates.verticalLoading
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.ui.base.paginator.PaginatorRecyclerAdapter
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyLineDividerDecoration
import ru.elretix.droid.shared.utils.scrollToTopIfItemInserted

class GroupFragment : ElmFragment<GroupBooksFeature.State, GroupBooksFeature.News>(R.layout.fragment_books_list),
    GroupFilterBottomFragment.FiltersSelectedListener, MoreBottomFragment.Listener {

    companion object {
        private const val ARG_SELECTION_ID = "arg_selection_id"

        /**
         * Use this factory so the argument that groupId reads is always present.
         */
        fun create(groupId: Int) = GroupFragment().apply {
            arguments = bundleOf(ARG_SELECTION_ID to groupId)
        }
    }

    internal val viewBinding by viewBinding(FragmentBooksListBinding::bind)

    // Group id read from the fragment arguments; must be present and an Int
    private val groupId: Int by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_SELECTION_ID)
        // A present value of another type fails here with the key name in the message; otherwise
        // the cast below yields the Int.
        if (value != null && value !is Int) {
            throw ClassCastException("Property $ARG_SELECTION_ID has different class type")
        }
        value as Int
    }

    /**
     * Resolved on first access with groupId as its parameter, so the arguments must already be set
     * by then.
     */
    override val viewModelFeature: GroupBooksFeature by inject { parametersOf(groupId) }

    internal val router: Router by inject()
    internal val bookActionDelegate: BookActionDelegate by inject()
    /**
     * Parent of the debounce coroutines; cancelChildren stops pending ones but leaves this job
     * usable for the next query.
     */
    private val searchQueryJob = SupervisorJob()
    internal val analysisEventsController: AnalysisEventsController by inject()

    /**
     * The book delegate gets four callbacks: open the book, the main action button, like, and the
     * more menu. The trailing lambda asks for the next page with LoadMore.
     */
    private val adapter by lazy {
        PaginatorRecyclerAdapter(arrayOf(
            book(
                {
                    // The analytics label embeds whatever title tvTitle currently shows.
                    analysisEventsController.bookClickPrepage("Группа(${viewBinding.tvTitle.text})")
                    router.navigateTo(screens.book(it.bookId, targetType = it.type))
                },
                {
                    val from = "Группа(${viewBinding.tvTitle.text})"
                    // A buy click is logged only for unpurchased books, but the prepage click is
                    // logged either way. The action runs in lifecycleScope, which ties it to the
                    // fragment's lifecycle.
                    if (!it.isPurchased) analysisEventsController.buyButtonClick(from, it.title, type = it.type)
                    analysisEventsController.bookClickPrepage(from)
                    lifecycleScope.launch {
                        bookActionDelegate.invoke(it)
                    }
                },
                { id, type ->
                    viewModelFeature.accept(GroupBooksFeature.Msg.OnLikeClick(id, type))
                },
                {
                    // This fragment implements MoreBottomFragment.Listener; its saved-state
                    // callback sends the same like message as the list's like button.
                    MoreBottomFragment.create(it.toMoreData()).show(childFragmentManager, null)
                }
            ),
            verticalLoading()
        )) { viewModelFeature.accept(GroupBooksFeature.Msg.LoadMore) }
    }

    private val subscribeText by lazy { getString(R.string.subscribe) }
    private val unsubscribeText by lazy { getString(R.string.unsubscribe) }


    override fun onChangeSavedStateClick(id: Int, type: Constants.TargetType) {
        viewModelFeature.accept(GroupBooksFeature.Msg.OnLikeClick(id, type))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setOnClickListeners()
        initRecycler()
        initSearchListener()
    }

    private fun initSearchListener() = with(viewBinding.svBooks) {
        setOnQueryChangedListener {
            // Cancelling before launching means only a query left unchanged for 400 ms is sent.
            // For example, typing "ab" and then "abc" 100 ms later sends only "abc".
            searchQueryJob.cancelChildren()
            lifecycleScope.launch(searchQueryJob) {
                // debounce query input
                delay(400)
                viewModelFeature.accept(GroupBooksFeature.Msg.OnQueryChanged(it))
            }
        }
    }

    private fun setOnClickListeners() = with(viewBinding) {
        btnFilters.setOnClickListener {
            // The sheet opens with the current filters, and its result comes back through
            // onFiltersSelected.
            GroupFilterBottomFragment.create(viewModelFeature.getState().value.filters)
                .show(childFragmentManager, null)
        }
        btnBack.setOnClickListener { onBackPressed() }
        // Retry after an error reuses LoadMore.
        stateError.setOnRefreshListener {
            viewModelFeature.accept(GroupBooksFeature.Msg.LoadMore)
        }
        btnNotification.setOnClickListener {
            viewModelFeature.accept(GroupBooksFeature.Msg.ChangeSubscribedState)
        }
    }

    private fun initRecycler() = with(viewBinding.rvList) {
        configure(this@GroupFragment.adapter) {
            applyLineDividerDecoration()
        }
        itemAnimator = null

        scrollToTopIfItemInserted()
    }

    override fun renderState(state: GroupBooksFeature.State) = with(viewBinding) {
        tvTitle.text = state.title
        btnFilters.isVisible = state.isFilterVisible
        btnNotification.isVisible = state.isSubscribeVisible
        // The button label follows the subscription state, so it offers the opposite action.
        btnNotification.text = if (state.isSubscribed) unsubscribeText else subscribeText
        // Passes the books together with the flag for the bottom loading row.
        adapter.updatePagingList(state.books, state.isNewPageLoading)
        viewEmptyLoading.isVisible = state.isLoading
        tvBooksEmpty.isVisible = state.isEmpty
        stateError.isVisible = state.isErrorVisible
        // The search box hides only when there are no books and no query. A query with zero
        // results keeps it visible so the user can still edit the query.
        svBooks.isVisible = !(state.books.isEmpty() && state.query.isBlank())
        // The filter icon is tinted colorPrimary whenever at least one filter is selected, and
        // white otherwise.
        val filterTintColorRes = if (state.filters.isNotEmpty()) R.color.colorPrimary else R.color.white
        btnFilters.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), filterTintColorRes))
    }

    override fun handleNews(news: GroupBooksFeature.News) {
        // Failure is the only news handled here, and it is shown as a message.
        when (news) {
            is GroupBooksFeature.News.Failure -> showMessage(news.message)
        }
    }

    override fun onFiltersSelected(filters: List<Filter>) {
        viewModelFeature.accept(GroupBooksFeature.Msg.OnFiltersSelected(filters))
    }

    override fun onBackPressed() {
        router.exit()
    }
}

/*
 * Shows a genre's child selections and books in one paginated list with a search field, driven by
 * an ELM-style feature. The feature is created with the genre id read from the fragment arguments.
 * renderState pushes the feature's items and loading flags into the adapter and the error and
 * empty-loading views, and handleNews shows failure messages. User actions (paging, search, likes,
 * refresh) go back to the feature as Msg values, while item clicks report analytics events and
 * navigate through the Cicerone router. Arguments must be set through create before the id or
 * title is read.
 */
package ru.elretix.droid.dashboard.catalog.genre_childs

import android.os.Bundle
import android.view.View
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
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.more.MoreBottomFragment
import ru.elretix.droid.dashboard.bookcard.more.toMoreData
import ru.elretix.droid.dashboard.databinding.FragmentGenreChildsBinding
import ru.elretix.droid.dashboard.utils.BookActionDelegate
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.list_delegates.book
import ru.elretix.droid.shared.list_delegates.selectionWithChilds
import ru.elretix.droid.shared.list_delegates.verticalLoading
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.ui.base.paginator.PaginatorRecyclerAdapter
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyDefaultVerticalDecoration
import ru.elretix.droid.shared.utils.scrollToTopIfItemInserted

class GenreChildsFragment : ElmFragment<GenreChildsFeature.State, GenreChildsFeature.News>(R.layout.fragment_genre_childs),
    MoreBottomFragment.Listener {

    /**
     * Built lazily on first access, so genreId must already be in the arguments; parametersOf
     * hands it to the Koin definition of the feature.
     */
    override val viewModelFeature: GenreChildsFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel(qualifier = null, clazz = GenreChildsFeature::class, parameters = { parametersOf(genreId) })
    }

    /**
     * Parent of every search coroutine. It is never completed itself, so cancelChildren only drops
     * pending searches and the job stays usable; as a SupervisorJob it is not cancelled by a
     * failing child.
     */
    private val queryJob: CompletableJob = SupervisorJob()

    private val viewBinding: FragmentGenreChildsBinding by viewBinding(FragmentGenreChildsBinding::bind)

    private val router: Router by inject()
    private val analysisEventsController: AnalysisEventsController by inject()
    private val bookActionDelegate: BookActionDelegate by inject()
    /**
     * A present value of another type throws ClassCastException naming the key, and a missing
     * value fails at the cast because null cannot become a non-null Int.
     */
    private val genreId: Int by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_ID)
        if (value != null && value !is Int) {
            throw ClassCastException("Property $ARG_ID has different class type")
        }
        value as Int
    }
    /**
     * Same check as genreId, applied to the toolbar title.
     */
    private val title: String by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_TITLE)
        if (value != null && value !is String) {
            throw ClassCastException("Property $ARG_TITLE has different class type")
        }
        value as String
    }

    /**
     * Lazy, so one adapter lives with the fragment instance. It holds three item delegates
     * (selection groups, a loading row and single books), and nextPageCallback sends LoadMore
     * whenever the adapter asks for another page.
     */
    private val selectionsAdapter: PaginatorRecyclerAdapter by lazy {
        PaginatorRecyclerAdapter(arrayOf(
            selectionWithChilds(
                onClick = { router.navigateTo(screens.group(it)) },
                onBookClicked = { id, bookName, type ->
                    analysisEventsController.bookClickPrepage("Жанр($bookName)")
                    analysisEventsController.categoriesBookClick()
                    router.navigateTo(screens.book(id, targetType = type))
                },
                onLikeClicked = { id, type ->
                    viewModelFeature.accept(GenreChildsFeature.Msg.OnLikeClick(id, type))
                }),
            verticalLoading(),
            book(
                onBookClicked = { bookItem ->
                    analysisEventsController.bookClickPrepage("Жанр")
                    router.navigateTo(screens.book(bookItem.bookId, targetType = bookItem.type))
                },
                onActionClicked = {
                    if (!it.isPurchased) {
                        // The buy event is sent only for books not yet purchased, while the
                        // prepage event below is sent in both cases.
                        analysisEventsController.buyButtonClick(
                            "Жанр",
                            it.title,
                            type = it.type
                        )
                    }
                    analysisEventsController.bookClickPrepage("Жанр")
                    lifecycleScope.launch {
                        // Launched in lifecycleScope so the book action is cancelled together with
                        // the fragment's lifecycle.
                        bookActionDelegate.invoke(it)
                    }
                },
                onLikeClicked = { id, type ->
                    viewModelFeature.accept(GenreChildsFeature.Msg.OnLikeClick(id, type))
                },
                onMoreClick = { bookItem ->
                    MoreBottomFragment.create(bookItem.toMoreData())
                        .show(childFragmentManager, null)
                },
                withPadding = true
            )
        ), nextPageCallback = { viewModelFeature.accept(GenreChildsFeature.Msg.LoadMore) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecycler()
        setOnClickListeners()
        initSearchView()
        // The title comes from the arguments, so it is set again each time the view is recreated.
        viewBinding.toolbar.title = title
    }

    private fun setOnClickListeners() {
        with(viewBinding) {
            // Refreshing the error view retries by sending LoadMore, the same message used for
            // paging.
            stateError.setOnRefreshListener { viewModelFeature.accept(GenreChildsFeature.Msg.LoadMore) }
            toolbar.setNavigationOnClickListener { onBackPressed() }
        }
    }

    private fun initSearchView() {
        viewBinding.svBooks.setOnQueryChangedListener { query ->
            // Debounce: drop the pending search and start a new delayed one
            queryJob.cancelChildren()
            // Example: typing three characters within SEARCH_DELAY starts three coroutines, and
            // the first two are cancelled while still in delay, so only the last query reaches the
            // feature.
            lifecycleScope.launch(queryJob) {
                delay(Constants.SEARCH_DELAY)
                viewModelFeature.accept(GenreChildsFeature.Msg.OnSearch(query))
            }
        }
    }

    private fun initRecycler() {
        viewBinding.rvList.configure(selectionsAdapter) {
            applyDefaultVerticalDecoration()
        }
        viewBinding.rvList.scrollToTopIfItemInserted()
    }

    override fun renderState(state: GenreChildsFeature.State) {
        // Passes both the list and the next-page flag, so the adapter can show or hide its loading
        // row at the end.
        selectionsAdapter.updatePagingList(state.items, state.isNewPageLoading)
        with(viewBinding) {
            stateError.visibility = if (state.isErrorVisible) View.VISIBLE else View.GONE
            viewEmptyLoading.visibility = if (state.isEmptyLoading) View.VISIBLE else View.GONE
        }
    }

    override fun handleNews(news: GenreChildsFeature.News) {
        when (news) {
            is GenreChildsFeature.News.Failure -> showMessage(news.message)
        }
    }

    override fun onBackPressed() {
        router.exit()
    }

    /**
     * Callback from the MoreBottomFragment opened by onMoreClick; it sends the same OnLikeClick as
     * the like buttons in the list.
     */
    override fun onChangeSavedStateClick(id: Int, type: Constants.TargetType) {
        viewModelFeature.accept(GenreChildsFeature.Msg.OnLikeClick(id, type))
    }

    companion object {
        private const val ARG_ID = "arg_id"
        private const val ARG_TITLE = "arg_title"

        /**
         * Stores the id and title under the keys that the genreId and title delegates read back.
         */
        fun create(id: Int, title: String) = GenreChildsFragment().apply {
            arguments = bundleOf(ARG_ID to id, ARG_TITLE to title)
        }
    }
}

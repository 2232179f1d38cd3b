/*
 * Shows one news item in a full-screen bottom sheet: its title, text and image, plus a list of
 * books tied to it. The item travels in the fragment arguments. onCreate passes its books to
 * DetailNewsFeature, and each rendered state replaces the list's items. Book clicks log analytics,
 * then either navigate or run the book action, and then close the sheet. Like toggles from the
 * list and from MoreBottomFragment both reach the feature as OnLikeClick.
 */
package ru.elretix.droid.dashboard.news

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.github.terrakok.cicerone.Router
import com.rerekt.rekukler.dsl.configure
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.more.MoreBottomFragment
import ru.elretix.droid.dashboard.bookcard.more.toMoreData
import ru.elretix.droid.dashboard.databinding.FragmentDetailNewsBinding
import ru.elretix.droid.dashboard.utils.BookActionDelegate
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.Screens
import ru.elretix.droid.shared.entity.NewsPresentation
import ru.elretix.droid.shared.list_delegates.bookWithBackground
import ru.elretix.droid.shared.list_delegates.verticalLoading
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.fragments.ElmBottomFragment
import ru.elretix.droid.shared.ui.base.paginator.PaginatorRecyclerAdapter
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyDefaultVerticalDecoration
import ru.elretix.droid.shared.utils.load

class DetailNewsBottomFragment : ElmBottomFragment<DetailNewsFeature.State, String>(), MoreBottomFragment.Listener {

    companion object {
        private const val ARG_NEWS = "arg_news"

        /**
         * The item is put in the arguments bundle, so the news delegate can read it back after the
         * fragment is recreated.
         */
        fun create(news: NewsPresentation) = DetailNewsBottomFragment().apply {
            arguments = bundleOf(ARG_NEWS to news)
        }
    }

    override val fullscreen = true

    /**
     * The feature is resolved through Koin on first access, and that access is synchronized.
     */
    override val viewModelFeature: DetailNewsFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel<DetailNewsFeature>()
    }

    // Reads the news item from the fragment arguments, failing on a missing or mistyped value
    private val news: NewsPresentation by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_NEWS)
        // A null value passes this check and then fails at the non-null cast below, so a missing
        // argument also throws.
        if (value != null && value !is NewsPresentation) {
            throw ClassCastException("Property $ARG_NEWS has different class type")
        }
        value as NewsPresentation
    }

    private val router by inject<Router>()
    private val screens by inject<Screens>()
    private val analysisEventsController by inject<AnalysisEventsController>()
    private val bookActionDelegate by inject<BookActionDelegate>()

    override val layoutRes: Int = R.layout.fragment_detail_news

    private val viewBinding by viewBinding(FragmentDetailNewsBinding::bind)

    /**
     * Built on first use, by initRecycler or renderState. It holds book rows plus a vertical
     * loading row.
     */
    private val booksAdapter by lazy {
        PaginatorRecyclerAdapter(arrayOf(
            bookWithBackground(
                onBookClicked = {
                    analysisEventsController.bookClickPrepage(getString(R.string.account_news))
                    router.navigateTo(screens.book(it.bookId, targetType = it.type))
                    dismiss()
                },
                onActionClicked = {
                    if (!it.isPurchased) {
                        // The buy event is logged only for books not yet purchased, while the
                        // prepage click is logged for every action click.
                        analysisEventsController.buyButtonClick(getString(R.string.account_news), it.title, type = it.type)
                    }
                    analysisEventsController.bookClickPrepage(getString(R.string.account_news))
                    lifecycleScope.launch {
                        // The action runs in the fragment's lifecycleScope, and dismiss() is
                        // called right after the launch without waiting for it to finish.
                        bookActionDelegate(it)
                    }
                    dismiss()
                },
                onLikeClicked = { id, type -> viewModelFeature.accept(DetailNewsFeature.Msg.OnLikeClick(id, type)) },
                onMoreClick = {
                    MoreBottomFragment.create(it.toMoreData()).show(childFragmentManager, null)
                }
            ),
            verticalLoading())
        )
    }

    /**
     * Callback from the MoreBottomFragment shown in onMoreClick. It sends the same message as the
     * in-list like button, so both paths update state the same way.
     */
    override fun onChangeSavedStateClick(id: Int, type: Constants.TargetType) {
        viewModelFeature.accept(DetailNewsFeature.Msg.OnLikeClick(id, type))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The item's books are sent on every onCreate, including after the fragment is recreated.
        viewModelFeature.accept(DetailNewsFeature.Msg.SetBooks(news.objects))

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRecycler()
    }

    private fun initView() = with(viewBinding) {
        toolbar.setNavigationOnClickListener { dismiss() }
        tvTitle.text = news.title
        tvDescription.text = news.text
        ivNews.load(news.image)
    }

    override fun renderState(state: DetailNewsFeature.State) {
        // Each state fully replaces the adapter's items with state.books.
        booksAdapter.setItems(state.books)
    }

    override fun handleNews(news: String) {
        // One-off string events from the feature are shown as a message, not kept in state.
        showMessage(news)
    }

    private fun initRecycler() {
        // configure attaches the adapter to rvBooks and applies the default vertical dividers.
        viewBinding.rvBooks.configure(booksAdapter) {
            applyDefaultVerticalDecoration()
        }
    }
}

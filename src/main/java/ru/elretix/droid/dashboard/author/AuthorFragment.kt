/*
 * Shows one author's page: name, avatar, a subscribe button and a paged list of their books. The
 * feature view model is built with the author id taken from the fragment arguments, and UI events
 * are sent to it as AuthorFeature.Msg values. renderState redraws the whole screen from each
 * state, and handleNews shows one-off failures. Scrolling the NestedScrollView runs the paging
 * listener, which sends LoadMore to fetch the next page. The scroll observer is added in
 * onViewCreated and removed in onDestroyView.
 */
package ru.elretix.droid.dashboard.author

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.request.RequestOptions
import com.github.terrakok.cicerone.Router
import com.rerekt.rekukler.dsl.configure
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.more.MoreBottomFragment
import ru.elretix.droid.dashboard.bookcard.more.toMoreData
import ru.elretix.droid.dashboard.databinding.FragmentAuthorBinding
import ru.elretix.droid.dashboard.utils.BookActionDelegate
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.list_delegates.book
import ru.elretix.droid.shared.list_delegates.verticalLoading
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.ui.base.paginator.PaginatorRecyclerAdapter
import ru.elretix.droid.shared.ui.base.paginator.getPagingScrollListener
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyLineDividerDecoration
import ru.elretix.droid.shared.utils.load

/**
 * Страница автора
 */
class AuthorFragment : ElmFragment<AuthorFeature.State, AuthorFeature.News>(R.layout.fragment_author), MoreBottomFragment.Listener {

    companion object {
        private const val ARG_AUTHOR_ID = "arg_author_id"

        /**
         * Use this factory so the author id is stored in the arguments, where the authorId
         * delegate reads it.
         */
        fun create(authorId: Int): AuthorFragment {
            return AuthorFragment().apply {
                arguments = bundleOf(
                    ARG_AUTHOR_ID to authorId
                )
            }
        }
    }

    /**
     * Reading authorId here means the arguments must already hold the id when the view model is
     * first created.
     */
    override val viewModelFeature: AuthorFeature by viewModel { parametersOf(authorId) }

    /**
     * A value that is present but not an Int throws ClassCastException with the key name. A
     * missing value fails the non-null Int cast instead.
     */
    private val authorId: Int by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_AUTHOR_ID)
        if (value != null && value !is Int) {
            throw ClassCastException("Property $ARG_AUTHOR_ID has different class type")
        }
        value as Int
    }

    private val router: Router by inject()
    private val analysisEventsController: AnalysisEventsController by inject()
    private val bookActionDelegate: BookActionDelegate by inject()

    private val viewBinding by viewBinding(FragmentAuthorBinding::bind)

    /**
     * Created once per fragment instance, so it outlives view recreation. It holds book rows plus
     * a vertical loading row.
     */
    private val booksAdapter by lazy {
        PaginatorRecyclerAdapter(arrayOf(
            book(
                onBookClicked = {
                    analysisEventsController.bookClickPrepage(getString(R.string.author))
                    router.navigateTo(screens.book(it.bookId, targetType = it.type))
                },
                onActionClicked = {
                    if (!it.isPurchased) {
                        // A buy event is only logged for books that are not purchased yet. The
                        // book action itself is a suspend call tied to the fragment lifecycle.
                        analysisEventsController.buyButtonClick(getString(R.string.author), it.title, type = it.type)
                    }
                    analysisEventsController.bookClickPrepage(getString(R.string.author))
                    lifecycleScope.launch { bookActionDelegate(it) }
                },
                onLikeClicked = { id, type -> viewModelFeature.accept(AuthorFeature.Msg.OnLikeClick(id, type)) },
                onMoreClick = { MoreBottomFragment.create(it.toMoreData()).show(childFragmentManager, null) }
            ),
            verticalLoading(),
        ))
    }

    // Built from the current view on each scroll change, so a view recreated from the back stack
    // is measured instead of the first one. requireView() throws before a view exists.
    private val pagingScrollListener
        get() = getPagingScrollListener(requireView(),
            R.id.nsv_author,
            booksAdapter,
            onNext = {
                viewModelFeature.accept(AuthorFeature.Msg.LoadMore)
            },
        )

    // Same instance is needed to unregister the listener later
    private val scrollChangedListener by lazy {
        // Each scroll change reads the pagingScrollListener getter again and then calls the
        // function it returns.
        ViewTreeObserver.OnScrollChangedListener { pagingScrollListener() }
    }

    /**
     * Click listeners are set before the list, so both rely on the same viewBinding of this view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
        initBooksRecycler()
    }

    private fun initBooksRecycler() {
        viewBinding.apply {
            rvBooks.configure(booksAdapter) {
                applyLineDividerDecoration()
            }
            // Item animations are turned off for this list.
            rvBooks.itemAnimator = null
            // Registers the single lazy instance so onDestroyView can remove that exact listener.
            nsvAuthor.viewTreeObserver?.addOnScrollChangedListener(scrollChangedListener)
        }
    }

    override fun onDestroyView() {
        // Runs before super while the view still exists. Without this, the old listener would keep
        // calling requireView after the view is gone.
        view?.findViewById<NestedScrollView>(R.id.nsv_author)?.viewTreeObserver?.removeOnScrollChangedListener(scrollChangedListener)
        super.onDestroyView()
    }

    private fun setOnClickListeners() {
        viewBinding.apply {
            toolbar.setNavigationOnClickListener {
                onBackPressed()
            }
            stateError.setOnRefreshListener {
                // Retrying from the error state sends Init to restart loading.
                viewModelFeature.accept(AuthorFeature.Msg.Init)
            }
            btnSubscribe.setOnClickListener {
                viewModelFeature.accept(AuthorFeature.Msg.ChangeSubscribedState)
            }
        }
    }

    /**
     * A null author gives a null title and name and hides the content block.
     */
    override fun renderState(state: AuthorFeature.State) {
        viewBinding.apply {
            toolbar.title = state.author?.name
            ivAvatar.load(
                state.author?.pictures?.original,
                R.drawable.ic_user,
                R.drawable.ic_user,
                RequestOptions().circleCrop()
            )
            // The loading-page flag goes to the adapter together with the current book list.
            booksAdapter.updatePagingList(state.books, state.isNewPageLoading)
            tvName.text = state.author?.name
            stateError.isVisible = state.isErrorVisible
            viewLoading.isVisible = state.isLoading
            llContent.isVisible = state.author != null
            btnSubscribe.setState(state.isSubscribed)
        }
    }

    /**
     * Failure is the only news handled here, and it is shown as a message.
     */
    override fun handleNews(news: AuthorFeature.News) {
        when (news) {
            is AuthorFeature.News.Failure -> showMessage(news.message)
        }
    }

    override fun onBackPressed() {
        router.exit()
    }

    /**
     * Called from MoreBottomFragment and sends the same OnLikeClick message as the list's like
     * button.
     */
    override fun onChangeSavedStateClick(id: Int, type: Constants.TargetType) {
        viewModelFeature.accept(AuthorFeature.Msg.OnLikeClick(id, type))
    }
}

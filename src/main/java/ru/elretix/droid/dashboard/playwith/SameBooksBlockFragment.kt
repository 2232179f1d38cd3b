/*
 * Shows a horizontal, paged list of small book cards, driven by a PlayWithBlockFeature view model
 * built from a book id and type. create puts both into the fragment's arguments, and the view
 * model is resolved from them on first access. onViewCreated wires the error view and the
 * recycler. Each rendered state sets the error and empty-loading visibility and hands the book
 * list to the adapter. Card taps log an analytics event and navigate, while like taps and
 * load-more requests become messages to the feature.
 */
package ru.elretix.droid.dashboard.playwith

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.github.terrakok.cicerone.Router
import com.rerekt.rekukler.dsl.configure
import com.rerekt.rekukler.dsl.dividerItemDecoration
import com.rerekt.rekukler.dsl.linearLayout
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentPlayWithBlockBinding
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.list_delegates.horizontalLoading
import ru.elretix.droid.shared.list_delegates.smallBook
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.ui.base.paginator.PaginatorRecyclerAdapter
import ru.elretix.droid.shared.utils.argument
import ru.elretix.droid.shared.utils.dp
import ru.elretix.droid.shared.utils.delegates.viewBinding

class SameBooksBlockFragment : ElmFragment<PlayWithBlockFeature.State, Any>(R.layout.fragment_play_with_block) {

    private val bookId: Int by argument(ARG_BOOK_ID)
    private val bookType: Constants.TargetType by argument(ARG_BOOK_TYPE)

    /**
     * Built on first access from bookId and bookType, so the arguments bundle must already be set,
     * as create does, before anything touches viewModelFeature.
     */
    override val viewModelFeature: PlayWithBlockFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel(null, PlayWithBlockFeature::class) { parametersOf(bookId, bookType) }
    }

    private val viewBinding by viewBinding(FragmentPlayWithBlockBinding::bind)

    private val analysisEventsController by inject<AnalysisEventsController>()

    private val router by inject<Router>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setOnClickListeners()
        initRecycler()
    }

    /**
     * Lazy, so initRecycler and renderState share one adapter instance; the trailing lambda
     * answers the adapter's load-more callback by sending LoadMore to the feature.
     */
    private val playWithAdapter by lazy {
        PaginatorRecyclerAdapter(arrayOf(
            smallBook(
                { id, _, type ->
                    analysisEventsController.bookClickPrepage("Похожие книги")
                    // Opens the clicked book using the id and type reported by the card.
                    router.navigateTo(screens.book(id, targetType = type))
                },
                { id, type ->
                    viewModelFeature.accept(PlayWithBlockFeature.Msg.OnLikeClick(id, type))
                }
            ),
            horizontalLoading())
        ) {
            viewModelFeature.accept(PlayWithBlockFeature.Msg.LoadMore)
        }
    }

    private fun initRecycler() {
        viewBinding.rvPlayWith.apply {
            configure(playWithAdapter) {
                linearLayout {
                    orientation = RecyclerView.HORIZONTAL

                    // this@configure is needed because inside linearLayout the divider must be
                    // attached through configure's receiver; it adds 8 dp spacing.
                    this@configure.dividerItemDecoration(
                        8.dp,
                        0
                    )
                }
            }

            // Turning off the item animator stops change animations each time renderState pushes a
            // new list.
            itemAnimator = null
        }
    }

    private fun setOnClickListeners() {
        // The error view doubles as a retry button, sending the same LoadMore the adapter sends.
        viewBinding.llPlayWithError.setOnClickListener { viewModelFeature.accept(PlayWithBlockFeature.Msg.LoadMore) }
    }

    override fun renderState(state: PlayWithBlockFeature.State) {
        viewBinding.apply {
            llPlayWithError.isVisible = state.isErrorVisible

            pbPlayWithEmptyLoading.isVisible = state.isEmptyLoading

            // Every state hands over the whole book list plus the next-page flag.
            playWithAdapter.updatePagingList(state.books, state.isNewPageLoading)
        }
    }

    /**
     * This block emits no news, so nothing is handled.
     */
    override fun handleNews(news: Any) {
    }

    companion object {
        private const val ARG_BOOK_ID = "arg_book_id"
        private const val ARG_BOOK_TYPE = "arg_book_type"

        fun create(
            bookId: Int,
            type: Constants.TargetType
        ): SameBooksBlockFragment = SameBooksBlockFragment().apply {
            // These keys must match the ones read by the argument delegates for bookId and
            // bookType.
            arguments = bundleOf(
                ARG_BOOK_ID to bookId,
                ARG_BOOK_TYPE to type
            )
        }
    }
}

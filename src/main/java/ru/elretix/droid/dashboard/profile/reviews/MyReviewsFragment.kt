/*
 * Shows the user's reviews as a list driven by MyReviewsFeature state, and lets the user open each
 * book or edit a review. Each state pushed by the feature goes to renderState, which sets the
 * loading, empty and error views and replaces the adapter's items. The list is requested again on
 * every onResume and whenever the error view is refreshed, both by sending GetReviews. Clicks and
 * the back arrow go through the injected Router, and a book click first logs an analytics event.
 */
package ru.elretix.droid.dashboard.profile.reviews

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.github.terrakok.cicerone.Router
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentReviewsBinding
import ru.elretix.droid.shared.list_delegates.fullReview
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyRegularVerticalDecoration

class MyReviewsFragment : ElmFragment<MyReviewsFeature.State, Any>(R.layout.fragment_reviews) {

    override val viewModelFeature: MyReviewsFeature by lazy { getViewModel() }
    private val router: Router by inject()
    private val analysisEventsController: AnalysisEventsController by inject()

    private val viewBinding: FragmentReviewsBinding by viewBinding { FragmentReviewsBinding.bind(it) }

    /**
     * The adapter is built with the fragment, but its click lambdas read viewBinding only when a
     * row is clicked, after the view has been bound.
     */
    private val reviewsAdapter =
        MultiBindingAdapter(
            fullReview(
                { bookId, type ->
                    analysisEventsController.bookClickPrepage(viewBinding.toolbar.title.toString())
                    router.navigateTo(screens.book(bookId, targetType = type))
                },
                {
                    router.navigateTo(screens.editReview(it.toPresentation()))
                },
            ),
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
        initRecycler()
    }

    private fun initRecycler() {
        viewBinding.rvReviews.configure(reviewsAdapter) {
            applyRegularVerticalDecoration()
        }
    }

    private fun setOnClickListeners() {
        with(viewBinding) {
            toolbar.setNavigationOnClickListener {
                onBackPressed()
            }

            stateError.setOnRefreshListener {
                viewModelFeature.accept(MyReviewsFeature.Msg.GetReviews)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, coming back from the book or edit screen reloads the
        // list, which picks up edited reviews.
        viewModelFeature.accept(MyReviewsFeature.Msg.GetReviews)
    }

    override fun renderState(state: MyReviewsFeature.State) {
        viewBinding.viewLoading.isVisible = state.isLoading
        viewBinding.tvEmpty.isVisible = state.isEmpty
        viewBinding.stateError.isVisible = state.isErrorVisible

        // Items are replaced on each render; an empty list clears the rows, while tvEmpty shows
        // only from state.isEmpty.
        reviewsAdapter.setItems(state.reviews)
    }

    override fun onBackPressed() {
        router.exit()
    }

    /**
     * This screen reacts to no news.
     */
    override fun handleNews(news: Any) {
    }
}

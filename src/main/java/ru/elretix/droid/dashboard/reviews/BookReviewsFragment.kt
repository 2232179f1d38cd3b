/*
 * Shows the reviews of one book, driven by an ELM-style feature whose state and one-off news this
 * fragment renders. The book id, type and overall rating come from the fragment arguments set by
 * create. The id and type are passed to the feature when it is built, and the rating goes straight
 * to the rating bar. Review taps and back navigation go through the Cicerone router, and
 * refreshing the error view asks the feature to load the reviews again.
 */
package ru.elretix.droid.dashboard.reviews

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.github.terrakok.cicerone.Router
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentBookReviewsBinding
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.list_delegates.review
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyLineDividerDecoration

/**
 * Reads a fragment argument by [key], falling back to [defaultValue];
 * fails when the stored value has another type or is missing.
 */
private inline fun <reified T : Any> argument(key: String, defaultValue: T? = null) =
    ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(key) ?: defaultValue
        // A stored value of another type is rejected here with a clear message, while a missing
        // key with no default passes this check as null.
        if (value != null && value !is T) {
            throw ClassCastException("Property $key has different class type")
        }
        // A null value fails at this cast because T is non-null, so a fragment built without its
        // arguments fails on first read.
        value as T
    }

class BookReviewsFragment : ElmFragment<ReviewsFeature.State, ReviewsFeature.News>(R.layout.fragment_book_reviews) {

    private val viewBinding by viewBinding(FragmentBookReviewsBinding::bind)
    /**
     * Built on first access with bookId and bookType, so the arguments must already be set by
     * then.
     */
    override val viewModelFeature: ReviewsFeature by viewModel {
        parametersOf(
            bookId,
            bookType,
        )
    }

    private val router: Router by inject()

    private val bookId: Int by argument(ARG_BOOK_ID)
    private val bookType: Constants.TargetType by argument(ARG_TYPE)
    private val commonRating: Float by argument(ARG_COMMON_RATING)

    /**
     * Built lazily on first use; tapping a review opens the edit screen for the tapped item.
     */
    private val reviewsAdapter by lazy {
        MultiBindingAdapter(
            review {
                router.navigateTo(
                    screens.editReview(it)
                )
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
        initRecyclerView()

        viewBinding.ratingBar.rating = commonRating
    }

    private fun initRecyclerView() {
        viewBinding.rvReviews.configure(
            reviewsAdapter
        ) {
            applyLineDividerDecoration()
        }
    }

    private fun setOnClickListeners() {
        viewBinding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        viewBinding.stateError.setOnRefreshListener {
            viewModelFeature.accept(ReviewsFeature.Msg.GetReviews)
        }
    }

    override fun renderState(state: ReviewsFeature.State) {
        // The whole list is replaced on every render from the state's reviews.
        reviewsAdapter.setItems(state.reviews)
        viewBinding.viewLoading.isVisible = state.isLoading
        viewBinding.stateError.isVisible = state.isErrorVisible
    }

    /**
     * News other than these two cases is ignored.
     */
    override fun handleNews(news: ReviewsFeature.News) {
        when (news) {
            is ReviewsFeature.News.Failure -> showMessage(news.message)
            is ReviewsFeature.News.NeedAuth -> showMessage(
                R.string.unauthed_message
            )
            else -> Unit
        }
    }

    override fun onBackPressed() {
        router.exit()
    }

    companion object {

        /**
         * Puts all three values under the same keys the argument delegates read, so every property
         * above can be resolved.
         */
        fun create(
            bookId: Int,
            bookType: Constants.TargetType,
            commonRating: Float,
        ): BookReviewsFragment {
            return BookReviewsFragment()
                .apply {
                    arguments = bundleOf(
                        ARG_BOOK_ID to bookId,
                        ARG_TYPE to bookType,
                        ARG_COMMON_RATING to commonRating,
                    )
                }
        }

        private const val ARG_BOOK_ID = "arg_book_id"
        private const val ARG_TYPE = "arg_book_type"
        private const val ARG_COMMON_RATING = "arg_common_rating"
    }
}

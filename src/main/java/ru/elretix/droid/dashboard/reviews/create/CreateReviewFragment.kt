/*
 * Review creation screen, built through create(), whose bundle carries the book id and target type
 * into the feature's parameters. The send button passes the raw rating and text to the feature,
 * which does the validating. The screen only shows the loading state and reacts to News: errors
 * and validation failures appear as messages, and success leaves the screen.
 */
package ru.elretix.droid.dashboard.reviews.create

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.github.terrakok.cicerone.Router
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentCreateReviewBinding
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.argument
import ru.elretix.droid.shared.utils.delegates.viewBinding

/**
 * Writes a review with a rating for a book; the feature refuses a blank text and the screen
 * closes once the review is sent.
 */
class CreateReviewFragment :
    ElmFragment<CreateReviewsFeature.State, CreateReviewsFeature.News>(R.layout.fragment_create_review) {

    /**
     * Both values are read from the arguments bundle, so the fragment has to be built through
     * create() for them to exist.
     */
    private val bookId by argument<Int>(ARG_BOOK_ID)
    private val type by argument<Constants.TargetType>(ARG_TYPE)
    /**
     * bookId and type are passed to the feature's definition as positional Koin parameters, in
     * this order.
     */
    override val viewModelFeature: CreateReviewsFeature by viewModel { parametersOf(bookId, type) }
    private val router: Router by inject()
    private val viewBinding by viewBinding(FragmentCreateReviewBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewBinding) {
            toolbar.setNavigationOnClickListener { onBackPressed() }
            btnSend.setOnClickListener {
                // The text is sent as is, null included. The feature's ValidationError is shown as
                // the empty-review message.
                viewModelFeature.accept(
                    CreateReviewsFeature.Msg.ValidateAndCreate(ratingBar.rating, etReview.text?.toString())
                )
            }
        }
    }

    override fun renderState(state: CreateReviewsFeature.State) {
        viewBinding.viewLoading.isVisible = state.isLoading
    }

    override fun handleNews(news: CreateReviewsFeature.News) {
        when (news) {
            is CreateReviewsFeature.News.Failure -> showMessage(news.message)
            is CreateReviewsFeature.News.ValidationError -> showMessage(R.string.validation_error_empty_review)
            // Success closes the screen through the router without showing a message.
            CreateReviewsFeature.News.CreateSuccess -> router.exit()
        }
    }

    override fun onBackPressed() {
        router.exit()
    }

    companion object {
        private const val ARG_BOOK_ID = "arg_book_id"
        private const val ARG_TYPE = "arg_type"

        /**
         * Both values go into the arguments under the same keys the delegates above read back.
         */
        fun create(bookId: Int, type: Constants.TargetType) = CreateReviewFragment().apply {
            arguments = bundleOf(ARG_BOOK_ID to bookId, ARG_TYPE to type)
        }
    }
}

/*
 * Review editing screen, created from a ReviewPresentation. The review's target id, target type
 * and review id configure EditReviewFeature, and its text and rating prefill the form. Sending
 * goes through ValidateAndEdit and deleting through Delete. The feature's Exit news closes the
 * screen.
 */
package ru.elretix.droid.dashboard.reviews.edit

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.github.terrakok.cicerone.Router
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentEditReviewBinding
import ru.elretix.droid.shared.entity.review.ReviewPresentation
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.argument
import ru.elretix.droid.shared.utils.delegates.viewBinding

/**
 * Edits or deletes the user's own review; the screen closes once the server took the change.
 */
class EditReviewFragment :
    ElmFragment<EditReviewFeature.State, EditReviewFeature.News>(R.layout.fragment_edit_review) {

    /**
     * The whole review travels in the arguments, so it has to be a type bundleOf accepts, such as
     * Parcelable or Serializable.
     */
    private val review by argument<ReviewPresentation>(ARG_REVIEW)
    override val viewModelFeature: EditReviewFeature by viewModel {
        // The feature's definition receives these as positional parameters, so the order target
        // id, target type, review id matters.
        parametersOf(review.targetId, review.targetType, review.id)
    }
    private val router: Router by inject()
    private val viewBinding by viewBinding(FragmentEditReviewBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewBinding) {
            // The form is prefilled only on first creation. After recreation, the restored views
            // keep the user's edits, which prefilling again would overwrite.
            if (savedInstanceState == null) {
                etReview.setText(review.text)
                // The stored rating is converted to the Float that the rating bar uses.
                ratingBar.rating = review.rating.toFloat()
            }
            toolbar.setNavigationOnClickListener { onBackPressed() }
            btnSend.setOnClickListener {
                viewModelFeature.accept(
                    EditReviewFeature.Msg.ValidateAndEdit(ratingBar.rating, etReview.text?.toString())
                )
            }
            // Delete sends no form data and asks for no confirmation.
            btnDelete.setOnClickListener { viewModelFeature.accept(EditReviewFeature.Msg.Delete) }
        }
    }

    override fun renderState(state: EditReviewFeature.State) {
        viewBinding.viewLoading.isVisible = state.isLoading
    }

    override fun handleNews(news: EditReviewFeature.News) {
        when (news) {
            is EditReviewFeature.News.Failure -> showMessage(news.message)
            is EditReviewFeature.News.ValidationError -> showMessage(R.string.validation_error_empty_review)
            // Exit closes the screen without a message.
            EditReviewFeature.News.Exit -> router.exit()
        }
    }

    override fun onBackPressed() {
        router.exit()
    }

    companion object {
        private const val ARG_REVIEW = "arg_review"

        fun create(review: ReviewPresentation) = EditReviewFragment().apply {
            arguments = bundleOf(ARG_REVIEW to review)
        }
    }
}

/*
 * Runs a review-creation screen as an ELM-style feature whose only state is a loading flag. A
 * ValidateAndCreate message triggers a Validate command, which either publishes validation news or
 * feeds a Create message back to the reducer. Create turns loading on and issues a Create command,
 * which sends the review to the repository with the constructor's book id and target type. Both
 * success and failure answer with StopLoading plus news.
 */
package ru.elretix.droid.dashboard.reviews.create

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.repos.ReviewsRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class CreateReviewsFeature(
    bookId: Int,
    errorHandler: ErrorHandler,
    reviewsRepository: ReviewsRepository,
    type: Constants.TargetType
) : ViewModelFeature<CreateReviewsFeature.State, CreateReviewsFeature.Cmd, CreateReviewsFeature.Msg, CreateReviewsFeature.News>(
    initialState = State(false),
    reducer = { msg, state ->
        when (msg) {
            is Msg.ValidateAndCreate -> Update(cmd = Cmd.Validate(msg.rating, msg.text))
            is Msg.Create -> Update(
                state.copy(isLoading = true),
                Cmd.Create(msg.rating, msg.text)
            )
            is Msg.StopLoading -> Update(state.copy(isLoading = false))
        }
    },
    commandHandler = { cmd ->
        when (cmd) {
            is Cmd.Validate -> {
                val errors = mutableListOf<ValidationErrors>()

                // Null, empty or whitespace-only text fails; the rating is not checked, so a value
                // such as 0f passes.
                if (cmd.text.isNullOrBlank()) {
                    errors.add(ValidationErrors.IncorrectText)
                }

                if (errors.isEmpty()) {
                    // The non-null assertion holds because the check above already rejected null
                    // text.
                    SideEffect(Msg.Create(cmd.rating, cmd.text!!))
                } else {
                    SideEffect(news = News.ValidationError(errors))
                }
            }

            is Cmd.Create -> {
                try {
                    reviewsRepository.addReview(bookId, cmd.text, cmd.rating, type)
                    SideEffect(Msg.StopLoading, News.CreateSuccess)
                } catch (e: Throwable) {
                    // Any Throwable becomes Failure news with the errorHandler's message, and
                    // StopLoading clears the flag that Msg.Create set.
                    SideEffect(Msg.StopLoading, News.Failure(errorHandler.proceed(e)))
                }
            }
        }
    }
) {

    data class State(
        val isLoading: Boolean = false
    )

    sealed class Msg {
        data class ValidateAndCreate(val rating: Float, val text: String?) : Msg()
        data class Create(val rating: Float, val text: String) : Msg()
        object StopLoading : Msg()
    }

    sealed class Cmd {
        data class Validate(val rating: Float, val text: String?) : Cmd()
        data class Create(val rating: Float, val text: String) : Cmd()
    }

    sealed class News {
        data class Failure(val message: String) : News()
        object CreateSuccess : News()
        data class ValidationError(val errors: List<ValidationErrors>) : News()
    }

    enum class ValidationErrors {
        IncorrectText
    }
}

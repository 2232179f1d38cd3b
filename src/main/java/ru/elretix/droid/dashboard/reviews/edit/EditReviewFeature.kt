/*
 * Runs an edit-review screen as a reducer plus a command handler. ValidateAndEdit triggers a text
 * check that changes no state; the check either feeds a Create message back into the reducer or
 * emits validation news. Create and Delete set isLoading and call the repository. Every repository
 * outcome, success or failure, returns StopLoading together with Exit or Failure news. The command
 * handler captures the constructor arguments, so one instance only ever edits or deletes the
 * review with that fixed reviewId.
 */
package ru.elretix.droid.dashboard.reviews.edit

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.repos.ReviewsRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class EditReviewFeature(
    bookId: Int,
    type: Constants.TargetType,
    reviewId: Int,
    reviewsRepository: ReviewsRepository,
    errorHandler: ErrorHandler
) : ViewModelFeature<EditReviewFeature.State, EditReviewFeature.Cmd, EditReviewFeature.Msg, EditReviewFeature.News>(
    initialState = State(),
    reducer = { msg, state ->
        when (msg) {
            is Msg.ValidateAndEdit -> {
                // isLoading stays false here; the state changes only once the check passes and
                // Create arrives.
                Update(
                    cmd = Cmd.Validate(text = msg.text, rating = msg.rating)
                )
            }
            is Msg.Create -> {
                Update(
                    state = state.copy(isLoading = true),
                    cmd = Cmd.Edit(text = msg.text, rating = msg.rating)
                )
            }
            is Msg.StopLoading -> {
                Update(
                    state = state.copy(isLoading = false)
                )
            }
            is Msg.Delete -> {
                Update(
                    state = state.copy(isLoading = true),
                    cmd = Cmd.Delete
                )
            }
        }
    },
    commandHandler = { cmd ->
        when (cmd) {
            is Cmd.Validate -> {
                // Errors are gathered in a list so ValidationError can carry several, though the
                // only check is for blank text: null, "" and "   " all fail it.
                val errors = mutableListOf<ValidationErrors>()
                val text = cmd.text

                if (text.isNullOrBlank()) {
                    errors.add(ValidationErrors.IncorrectText)
                }

                if (errors.isEmpty()) {
                    // The !! holds because this branch runs only when the blank check added no
                    // error, which excludes null. The rating is passed on unchecked.
                    SideEffect(
                        msg = Msg.Create(text = text!!, rating = cmd.rating)
                    )
                } else {
                    SideEffect(
                        news = News.ValidationError(errors)
                    )
                }
            }
            is Cmd.Edit -> {
                // Editing identifies the target by bookId and type as well as reviewId, while
                // deleting below needs only reviewId.
                try {
                    reviewsRepository.editReview(
                        reviewId = reviewId,
                        targetId = bookId,
                        text = cmd.text,
                        rating = cmd.rating,
                        type = type
                    )
                    // Pairing StopLoading with Exit clears isLoading on success as well as on
                    // failure.
                    SideEffect(msg = Msg.StopLoading, news = News.Exit)
                } catch (e: Throwable) {
                    // Any Throwable is caught here, and errorHandler.proceed turns it into the
                    // message string that Failure carries.
                    SideEffect(
                        msg = Msg.StopLoading,
                        news = News.Failure(errorHandler.proceed(e))
                    )
                }
            }
            is Cmd.Delete -> {
                try {
                    reviewsRepository.deleteReview(reviewId)
                    SideEffect(msg = Msg.StopLoading, news = News.Exit)
                } catch (e: Throwable) {
                    SideEffect(
                        msg = Msg.StopLoading,
                        news = News.Failure(errorHandler.proceed(e))
                    )
                }
            }
        }
    }
) {
    // isLoading is true from a Create or Delete message until the StopLoading sent back by that
    // command.
    data class State(
        val isLoading: Boolean = false
    )

    sealed class Cmd {
        data class Validate(val rating: Float, val text: String?) : Cmd()
        data class Edit(val rating: Float, val text: String) : Cmd()

        object Delete : Cmd()
    }

    sealed class Msg {
        data class ValidateAndEdit(val rating: Float, val text: String?) : Msg()
        data class Create(val rating: Float, val text: String) : Msg()

        object Delete : Msg()
        object StopLoading : Msg()
    }

    sealed class News {
        data class Failure(val message: String) : News()
        data class ValidationError(val errors: List<ValidationErrors>) : News()
        object Exit : News()
    }

    enum class ValidationErrors {
        IncorrectText
    }
}

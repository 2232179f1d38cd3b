/*
 * Runs the user's review list as an ELM-style loop: the reducer maps each Msg and the current
 * State to a new State plus an optional Cmd, and the command handler runs that Cmd and replies
 * with a Msg. GetReviews emits Cmd.GetReviews, whose repository call yields SetReviews on success
 * or GetReviewsFailure on any thrown error.
 */
package ru.elretix.droid.dashboard.profile.reviews

import ru.elretix.droid.shared.entity.review.FullReviewPresentation
import ru.elretix.droid.shared.repos.ReviewsRepository
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class MyReviewsFeature(
    reviewsRepository: ReviewsRepository
) : ViewModelFeature<MyReviewsFeature.State, MyReviewsFeature.Cmd, MyReviewsFeature.Msg, Any>(
    MyReviewsFeature.State(),
    reducer = { msg, state ->
        when (msg) {
            is MyReviewsFeature.Msg.GetReviews -> {
                // The spinner shows only on the first load, so a refresh keeps reviews already on
                // screen; for example, with 3 cached reviews isLoading stays false.
                val newState = state.copy(isLoading = state.reviews.isEmpty(), isErrorVisible = false)
                Update(newState, MyReviewsFeature.Cmd.GetReviews)
            }
            is MyReviewsFeature.Msg.GetReviewsFailure -> Update(
                state.copy(
                    isLoading = false,
                    isErrorVisible = state.reviews.isEmpty()
                )
            )
            is MyReviewsFeature.Msg.SetReviews -> Update(
                state.copy(
                    isLoading = false,
                    isEmpty = msg.reviews.isEmpty(),
                    reviews = msg.reviews
                )
            )
        }
    },
    commandHandler = { cmd ->
        when (cmd) {
            // runCatching turns any exception from the repository into GetReviewsFailure instead
            // of letting it escape the handler.
            MyReviewsFeature.Cmd.GetReviews -> runCatching {
                reviewsRepository.getAllReviews()
            }.fold(
                onSuccess = { SideEffect(MyReviewsFeature.Msg.SetReviews(it)) },
                onFailure = { SideEffect(MyReviewsFeature.Msg.GetReviewsFailure) }
            )
        }
    }
) {

    data class State(
        val isLoading: Boolean = true,
        val isErrorVisible: Boolean = false,
        val isEmpty: Boolean = false,
        val reviews: List<FullReviewPresentation> = emptyList()
    )

    sealed class Cmd {
        object GetReviews : Cmd()
    }

    sealed class Msg {
        object GetReviews : Msg()
        data class SetReviews(val reviews: List<FullReviewPresentation>) : Msg()
        object GetReviewsFailure : Msg()
    }
}

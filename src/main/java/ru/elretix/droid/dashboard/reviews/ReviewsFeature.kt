/*
 * Loads the reviews for one target: GetReviews raises the loading flags and issues the fetch
 * command, whose result comes back as SetReviews or as Error plus a Failure news.
 */
package ru.elretix.droid.dashboard.reviews

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.review.ReviewPresentation
import ru.elretix.droid.shared.repos.ReviewsRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.Changes

class ReviewsFeature(
        targetId: Int,
        type: Constants.TargetType,
        changes: Changes,
        errorHandler: ErrorHandler,
        reviewsRepository: ReviewsRepository
) : ViewModelFeature<ReviewsFeature.State, ReviewsFeature.Cmd, ReviewsFeature.Msg, ReviewsFeature.News>(
        initialState = State(),
        initialMessages = setOf(Msg.GetReviews),
        reducer = { msg, state ->
            when (msg) {
                // The spinner shows only while no reviews are held, so a reload over 3 reviews
                // keeps isLoading false and the list visible.
                Msg.GetReviews -> Update(
                        state.copy(
                                isLoading = state.reviews.isEmpty(),
                                isErrorVisible = false
                        ),
                        Cmd.GetReviews
                )
                // The error view appears only on an empty list, so a failure after reviews are
                // loaded leaves them shown and only the Failure news reports it.
                Msg.Error -> Update(
                        state.copy(
                                isLoading = false,
                                isErrorVisible = state.reviews.isEmpty()
                        )
                )
                is Msg.SetReviews -> Update(
                        state.copy(
                                isLoading = false,
                                reviews = msg.reviews
                        )
                )
            }
        },
        commandHandler = { cmd ->
            when (cmd) {
                // Any exception from the repository is caught here and turned into a Failure news
                // plus Msg.Error.
                Cmd.GetReviews -> runCatching {
                    reviewsRepository.getReviews(targetId, type)
                }.fold(
                        { SideEffect(msg = Msg.SetReviews(it)) },
                        { SideEffect(news = News.Failure(errorHandler.proceed(it)), msg = Msg.Error) }
                )
                Cmd.ShowNotAuthorized -> SideEffect(news = News.NeedAuth)
            }
        }
) {
    // isLoading defaults to true so the first render shows loading.
    data class State(
            val isLoading: Boolean = true,
            val reviews: List<ReviewPresentation> = listOf(),
            val isErrorVisible: Boolean = false
    )

    sealed class Msg {
        object GetReviews : Msg()
        /**
         * Replaces the held list as a whole rather than appending to it.
         */
        data class SetReviews(val reviews: List<ReviewPresentation>) : Msg()
        object Error : Msg()
    }

    sealed class Cmd {
        object GetReviews : Cmd()
        object ShowNotAuthorized : Cmd()
    }

    sealed class News {
        /**
         * Carries the text that errorHandler.proceed returned.
         */
        data class Failure(val message: String) : News()
        object NeedAuth : News()
    }
}

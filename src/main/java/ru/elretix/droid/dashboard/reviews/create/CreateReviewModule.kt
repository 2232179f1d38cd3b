package ru.elretix.droid.dashboard.reviews.create

import org.koin.dsl.module
import ru.elretix.droid.shared.Constants

/**
 * Callers must pass bookId then type; Koin matches the destructured parameters by position, not
 * name.
 */
val createReviewModule = module {

    scope<CreateReviewFragment> {
        // Registered on the module itself, so the factory lives in the root scope
        module.factory {
                (bookId: Int, type: Constants.TargetType) ->
            CreateReviewsFeature(
                bookId,
                get(),
                get(),
                type
            )
        }
    }
}

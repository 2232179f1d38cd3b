package ru.elretix.droid.dashboard.reviews.edit

import org.koin.dsl.module
import ru.elretix.droid.shared.Constants

val editReviewModule = module {
    // Parameters must come in order bookId, bookType, reviewId; each request builds a new feature.
    scope<EditReviewFragment> {
        // Registered on the module (root scope), not inside the fragment scope
        this@module.factory { (bookId: Int, bookType: Constants.TargetType, reviewId: Int) ->
            EditReviewFeature(bookId, bookType, reviewId, get(), get())
        }
    }
}

/*
 * Registers a Koin factory that builds ReviewsFeature from a target id and type, resolving its
 * other dependencies.
 */
package ru.elretix.droid.dashboard.reviews

import org.koin.dsl.module

import ru.elretix.droid.shared.Constants

val reviewsModule = module {
    factory { (bookId: Int, type: Constants.TargetType) ->
        ReviewsFeature(bookId, type, get(), get(), get())
    }
    scope<BookReviewsFragment> {

    }
}

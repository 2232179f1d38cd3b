/*
 * Koin wiring: each request gets a new MyReviewsFeature over ReviewsRepository; the fragment scope
 * stays empty.
 */
package ru.elretix.droid.dashboard.profile.reviews

import org.koin.dsl.module
import ru.elretix.droid.shared.repos.ReviewsRepository

val myReviewsModule = module {

    scope<MyReviewsFragment> {
    }

    factory {
        MyReviewsFeature(
            get<ReviewsRepository>(),
        )
    }
}

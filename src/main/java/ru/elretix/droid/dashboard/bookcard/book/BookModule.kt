/*
 * Koin module that opens a scope keyed to BookFragment. It registers a BookFeature factory built
 * from a book id, a target type and shared dependencies resolved from the container. Evaluating
 * the scope block also loads the three review modules.
 */
package ru.elretix.droid.dashboard.bookcard.book

import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import ru.elretix.droid.dashboard.reviews.create.createReviewModule
import ru.elretix.droid.dashboard.reviews.edit.editReviewModule
import ru.elretix.droid.dashboard.reviews.reviewsModule
import ru.elretix.droid.shared.Constants

internal val bookModule = module {
    // Callers must pass bookId first and targetType second, because the factory destructures its
    // parameters by position.
    scope<BookFragment> {
        // Registered on the module itself, so the feature lives in the root scope as a factory
        this@module.factory { (bookId: Int, targetType: Constants.TargetType) ->
            BookFeature(
                bookId = bookId,
                type = targetType,
                booksRepository = get(),
                changes = get(),
                errorHandler = get(),
                playerInteractor = get(),
                analysisEventsController = get(),
                giftsRepository = get(),
                purchaseHandler = get()
            )
        }

        // Runs once, while this module definition is evaluated rather than per fragment, so the
        // review modules become globally registered.
        loadKoinModules(
            listOf(
                reviewsModule,
                createReviewModule,
                editReviewModule
            )
        )
    }
}

/*
 * Wires a PlayWithBlockFeature around a SameBooksPaginator, taking the book id and target type at
 * resolution time and getting all other dependencies from Koin.
 */
package ru.elretix.droid.dashboard.playwith

import org.koin.core.module.Module
import org.koin.dsl.module
import ru.elretix.droid.dashboard.playwith.paginators.SameBooksPaginator
import ru.elretix.droid.shared.Constants

val playWithModule: Module = module {
    // Callers must pass bookId, then targetType, as parameters, and each resolution builds a new
    // feature.
    scope<SameBooksBlockFragment> {
        // The feature itself is registered in the root scope of the module
        this@module.factory<PlayWithBlockFeature> { (bookId: Int, targetType: Constants.TargetType) ->
            PlayWithBlockFeature(
                    paginator = SameBooksPaginator(
                            bookId,
                            targetType,
                            get(),
                            get()
                    ),
                    errorHandler = get(),
                    booksRepository = get()
            )
        }
    }
}

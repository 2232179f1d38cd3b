package ru.elretix.droid.dashboard.books_by_request

import org.koin.dsl.module

val booksByRequestModule = module {
    scope<BooksByRequestFragment> {
        // Registered on the module (root scope) as a factory, not inside the fragment scope
        this@module.factory { (query: String) ->
            // One container for each screen. The same instance goes to its paginator and its
            // feature, so both see one set of filters, query and title.
            val container = RequestBooksContainer()
            BooksByRequestFeature(
                booksRepository = get(),
                errorHandler = get(),
                paginator = RequestBooksPaginator(
                    request = query,
                    booksRepository = get(),
                    requestBooksContainer = container,
                    changes = get()
                ),
                filterContainer = container
            )
        }
    }
}

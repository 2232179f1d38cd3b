package ru.elretix.droid.dashboard.books_by_request

import org.koin.dsl.module

val booksByRequestModule = module {
    scope<BooksByRequestFragment> {
        // The same instance goes to the paginator and the feature, so both see one set of filters,
        // query and title.
        val container = RequestBooksContainer()
        // Registered on the module (root scope) as a factory, not inside the fragment scope
        this@module.factory { (query: String) ->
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

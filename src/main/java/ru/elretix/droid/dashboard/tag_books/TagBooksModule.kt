/*
 * Koin module whose factory builds a new TagBooksFeature on each request, taking the tag from the
 * caller's parameters.
 */
package ru.elretix.droid.dashboard.tag_books

import org.koin.dsl.module

val tagBooksModule = module {

    scope<TagBooksFragment> {
    }

    // The caller must pass the tag as the first parameter; the repository, changes and error
    // handler come from the container.
    factory { params ->
        TagBooksFeature(
            tag = params.get(0),
            booksRepository = get(),
            changes = get(),
            errorHandler = get()
        )
    }

}

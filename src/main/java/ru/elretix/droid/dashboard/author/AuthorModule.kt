/*
 * Koin module that, inside AuthorFragment's scope, builds a new AuthorFeature on each request,
 * using a caller-supplied author id and container-resolved dependencies.
 */
package ru.elretix.droid.dashboard.author

import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val authorModule = module {
    scope(TypeQualifier(AuthorFragment::class)) {
        // Callers must pass the author id as a parameter, and authorBooksPaginator gets that same
        // id.
        factory { (authorId: Int) ->
            AuthorFeature(
                authorId = authorId,
                authorRepository = get(),
                booksRepository = get(),
                errorHandler = get(),
                paginator = authorBooksPaginator(authorId,
                    get(),
                    get()
                ),
                changes = get()
            )
        }
    }
}

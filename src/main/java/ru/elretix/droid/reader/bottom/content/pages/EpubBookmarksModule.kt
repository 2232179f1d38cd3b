/*
 * Registers a Koin factory that builds a new EpubBookmarksFeature for a given book id.
 */
package ru.elretix.droid.reader.bottom.content.pages

import org.koin.dsl.module

val epubBookmarksModule = module {

    scope<EpubBookmarksPageFragment> {
    }

    factory { (bookId: Int) ->
        EpubBookmarksFeature(
            bookId = bookId,
            epubBooksRepository = get()
        )
    }
}

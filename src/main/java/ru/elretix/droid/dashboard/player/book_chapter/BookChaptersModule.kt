package ru.elretix.droid.dashboard.player.book_chapter

import org.koin.dsl.module

/**
 * Resolving BookContentFeature needs a bookId passed as a parameter, and each resolution builds a
 * new instance.
 */
val bookChaptersModule = module {
    scope<BookContentBottomFragment> {
        // Registered on the module itself, so the feature lives in the root scope
        module.factory { (bookId: Int) ->
            BookContentFeature(
                bookId,
                playerInteractor = get(), booksRepository = get(),
                bookmarksRepository = get(), errorHandler = get(),
                downloadTracker = get()
            )
        }
    }
}

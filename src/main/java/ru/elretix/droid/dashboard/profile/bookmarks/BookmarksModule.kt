/*
 * Koin module that declares scopes for the bookmarks screen and both of its pages, and registers
 * feature factories.
 */
package ru.elretix.droid.dashboard.profile.bookmarks

import org.koin.dsl.module
import ru.elretix.droid.dashboard.profile.bookmarks.page.audio.AudioBookmarksFeature
import ru.elretix.droid.dashboard.profile.bookmarks.page.audio.AudioBookmarksPageFragment
import ru.elretix.droid.dashboard.profile.bookmarks.page.epub.EpubBookmarksFeature
import ru.elretix.droid.dashboard.profile.bookmarks.page.epub.EpubBookmarksPageFragment

val bookmarksModule = module {

    scope<BookmarksFragment> { }

    scope<EpubBookmarksPageFragment>{}
    factory<EpubBookmarksFeature> { EpubBookmarksFeature(get()) }

    scope<AudioBookmarksPageFragment>{}
    // Each factory builds a new feature per request, resolving its constructor arguments by type
    // from the container.
    factory<AudioBookmarksFeature> { AudioBookmarksFeature(get(), get(), get()) }
}

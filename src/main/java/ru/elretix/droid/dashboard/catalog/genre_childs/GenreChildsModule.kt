package ru.elretix.droid.dashboard.catalog.genre_childs

import org.koin.dsl.module
import ru.elretix.droid.dashboard.catalog.SearchContainer

val genreChildsModule = module {

    scope<GenreChildsFragment> {

        // Registered as a root-scope factory; the search container is shared with the paginator
        this@module.factory { (genreId: Int) ->
            // One search query for each genre screen, shared by its feature and paginator.
            val container = SearchContainer()
            GenreChildsFeature(
                GenreChildsPaginator(genreId, get(), container, get()),
                get(),
                get(),
                container
            )
        }
    }
}

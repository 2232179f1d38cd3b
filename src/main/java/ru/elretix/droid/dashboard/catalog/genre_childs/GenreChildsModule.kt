package ru.elretix.droid.dashboard.catalog.genre_childs

import org.koin.dsl.module
import ru.elretix.droid.dashboard.catalog.SearchContainer

val genreChildsModule = module {

    scope<GenreChildsFragment> {

        // Created once when the module is declared, so every feature and paginator built below
        // share one search query.
        val container = SearchContainer()

        // Registered as a root-scope factory; the search container is shared with the paginator
        this@module.factory { (genreId: Int) ->
            GenreChildsFeature(
                GenreChildsPaginator(genreId, get(), container, get()),
                get(),
                get(),
                container
            )
        }
    }
}

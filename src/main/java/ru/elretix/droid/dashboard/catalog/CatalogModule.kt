package ru.elretix.droid.dashboard.catalog

import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import ru.elretix.droid.dashboard.catalog.genre_childs.genreChildsModule

val catalogModule = module {
    scope<CatalogTabFragment> {
        // Built once when the module is declared, so every feature the factory creates reuses this
        // same container.
        val container = SearchContainer()
        // registered on the root scope, sharing one container between paginator and feature
        this@module.factory {
            CatalogFeature(
                GenresPaginator(
                    get(),
                    container),
                get(),
                container
            )
        }

        loadKoinModules(genreChildsModule)
    }
}

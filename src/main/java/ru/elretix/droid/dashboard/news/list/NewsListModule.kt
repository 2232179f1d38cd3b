package ru.elretix.droid.dashboard.news.list

import org.koin.dsl.module

val newsListModule = module {
    scope<NewsListFragment> {
        // One container is shared by every feature instance created by this module
        val selectedTagContainer = SelectedTagContainer()
        // Registered on the module itself, so the definition lives in the root scope
        this@module.factory {
            // Feature and paginator get the same container, so the tag one writes is the tag the
            // other reads.
            NewsListFeature(
                get(),
                get(),
                selectedTagContainer,
                newsPaginator(get(), selectedTagContainer)
            )
        }
    }
}

package ru.elretix.droid.dashboard.news

import org.koin.dsl.module

val detailNewsModule = module {

    scope<DetailNewsBottomFragment> {

        // Registered in the root scope, not in the fragment scope
        this@module.factory {
            // A factory, so every lookup builds a new DetailNewsFeature from three dependencies.
            DetailNewsFeature(
                get(),
                get(),
                get(),
            )
        }
    }
}

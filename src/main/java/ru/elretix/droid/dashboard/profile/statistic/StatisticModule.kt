package ru.elretix.droid.dashboard.profile.statistic

import org.koin.dsl.module

val statisticModule = module {
    scope<StatisticFragment> {
        // The feature is registered as a factory on the root scope, not on the fragment scope
        this@module.factory {
            // Koin builds a new feature on every resolution of this definition.
            StatisticFeature(
                statisticRepository = get()
            )
        }
    }
}

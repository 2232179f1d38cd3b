package ru.elretix.droid.dashboard.ticket

import org.koin.dsl.module

val subscriptionModule = module {
    scope<SubscriptionFragment> {
        // Registered on the module itself, i.e. in the root scope
        this@module.factory<SubscriptionFeature> {
            // As a factory, every injection builds a new SubscriptionFeature with its own
            // bestsellers paginator.
            SubscriptionFeature(
                bestsellersPaginator(get(), get()),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }
    }
}

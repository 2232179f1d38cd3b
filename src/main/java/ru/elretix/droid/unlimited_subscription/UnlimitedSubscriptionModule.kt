package ru.elretix.droid.unlimited_subscription

import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

import ru.elretix.droid.unlimited_subscription.bottom.bottomsModule

val unlimitedSubscriptionModule = module {
    // Runs as soon as this val is first read, so Koin must already be started to accept
    // bottomsModule.
    loadKoinModules(bottomsModule)

    scope<UnlimitedSubscriptionFragment> {
        // Registered on the module as a root-level factory, not inside the fragment scope
        module.factory { 
            UnlimitedSubscriptionFeature(
                get(),
                get(),
                get(), 
                get()
            ) 
        }
    }
}

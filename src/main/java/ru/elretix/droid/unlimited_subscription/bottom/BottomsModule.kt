package ru.elretix.droid.unlimited_subscription.bottom

import org.koin.dsl.module

val bottomsModule = module {
    scope<UnlimitedSubscriptionBoughtBottomFragment> {
        // Registered on the module as a root-level factory, not inside the fragment scope
        module.factory { 
            // A new feature is built on every request because factory never caches; both arguments
            // resolve by type.
            UnlimitedSubscriptionBoughtFeature(
                get(),
                get()
            ) 
        }
    }
}

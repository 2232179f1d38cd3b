package ru.elretix.droid.splash

import org.koin.dsl.module

/**
 * The factory builds a new SplashFeature per lookup, with arguments resolved by type.
 */
val splashModule = module {
    scope<SplashFragment> {
        // Registered in the root scope, not in the fragment scope
        this@module.factory { SplashFeature(get(), get(), get(), get()) }
    }
}

package ru.elretix.droid.auth.login

import org.koin.dsl.module

val loginModule = module {
    scope<LoginFragment> {
        // The feature is registered as a factory in the root scope, not in the fragment scope
        this@module.factory {
            // A new LoginFeature is built on each resolution.
            LoginFeature(
                authRepository = get(),
                errorHandler = get(),
                registeredTimer = get()
            )
        }
    }
}

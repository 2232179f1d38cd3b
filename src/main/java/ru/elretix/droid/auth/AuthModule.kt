package ru.elretix.droid.auth

import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import ru.elretix.droid.auth.forgot_password.forgotPasswordModule
import ru.elretix.droid.auth.login.loginModule
import ru.elretix.droid.auth.utils.googleSignIn

val authModule = module {
    // Loads the forgot-password and login modules when this module's definition block runs.
    loadKoinModules(listOf(forgotPasswordModule, loginModule))
    scope<AuthFragment> {
        // Registered on the module itself, so it lives in the root scope as a factory
        this@module.factory { AuthFeature(get(), get()) }
        googleSignIn()
    }
}

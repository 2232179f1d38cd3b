package ru.elretix.droid.auth.forgot_password

import org.koin.dsl.module
import ru.elretix.droid.shared.repos.AuthRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler

val forgotPasswordModule = module {
    scope<ForgotPasswordFragment> {
        // Registered on the module itself, so the feature lives in the root scope
        this@module.factory {
            // Factory builds a new feature on every resolution; nothing is shared between
            // resolutions.
            ForgotPasswordFeature(
                get<AuthRepository>(),
                get<ErrorHandler>()
            )
        }
    }
}

package ru.elretix.droid.dashboard.profile.change_pass

import org.koin.dsl.module

val changePasswordModule = module {
    scope<ChangePasswordFragment> {
        // The feature is registered as a root-scope factory on the enclosing module
        module.factory {
            // A factory builds a new feature on every resolution, so loading state is never
            // shared.
            ChangePasswordFeature(
                profileRepository = get(),
                errorHandler = get()
            )
        }
    }
}

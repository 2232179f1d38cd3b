package ru.elretix.droid.dashboard.profile.benefits

import org.koin.dsl.module

val myBenefitsModule = module {

    // Each injection creates a new feature; this scope declares nothing itself.
    scope<MyBenefitsFragment> {
        // The feature is registered as a factory on the module's root scope
        this@module.factory {
            MyBenefitsFeature(
                salesRepository = get(),
                benefitsConverter = get()
            )
        }

    }
}

/*
 * Declares an empty Koin scope named after the onboarding bottom fragment class.
 */
package ru.elretix.droid.dashboard.register_onboarding

import org.koin.core.qualifier.named
import org.koin.dsl.module

val registerOnboardingModule = module {
    scope(named<RegisterOnboardingBottomFragment>()) { }
}

/*
 * Koin factory builds a new SettingsFeature per injection; SettingsFragment gets an empty scope.
 */
package ru.elretix.droid.dashboard.profile.settings

import org.koin.dsl.module

val settingsModule = module {

    factory {
        SettingsFeature(get(), get(), get(), get())
    }

    scope<SettingsFragment> { }
}

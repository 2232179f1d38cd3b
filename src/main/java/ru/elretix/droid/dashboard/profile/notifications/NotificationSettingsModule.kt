/*
 * Koin module that builds a new NotificationSettingsFeature per request from two resolved
 * dependencies; its fragment scope is empty.
 */
package ru.elretix.droid.dashboard.profile.notifications

import org.koin.core.qualifier.named
import org.koin.dsl.module

val notificationSettingsModule = module {
    scope(named<NotificationSettingsFragment>()) {
    }
    factory { NotificationSettingsFeature(get(), get()) }
}

/*
 * Declares the Koin module for the profile area. It registers a ProfileFeature factory and, while
 * the definition block runs, loads the modules of the profile sub-screens into the running Koin
 * context.
 */
package ru.elretix.droid.dashboard.profile

import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import ru.elretix.droid.dashboard.profile.benefits.myBenefitsModule
import ru.elretix.droid.dashboard.profile.bookmarks.bookmarksModule
import ru.elretix.droid.dashboard.profile.change_pass.changePasswordModule
import ru.elretix.droid.dashboard.profile.edit_profile.editProfileModule
import ru.elretix.droid.dashboard.profile.notifications.notificationSettingsModule
import ru.elretix.droid.dashboard.profile.reviews.myReviewsModule
import ru.elretix.droid.dashboard.profile.settings.settingsModule
import ru.elretix.droid.dashboard.profile.statistic.statisticModule

val accountModule = module {
    scope<ProfileTabFragment> {
        // The feature is registered as a factory in the root scope, not in the fragment scope
        this@module.factory {
            // Because this is a factory, each request builds a new ProfileFeature and resolves its
            // three dependencies from Koin at that moment.
            ProfileFeature(
                errorHandler = get(),
                profileRepository = get(),
                prefs = get()
            )
        }

        // This call runs as the module block is evaluated, not when a ProfileTabFragment scope
        // opens. The sub-screen modules therefore load when accountModule is first initialized.
        loadKoinModules(
            listOf(
                bookmarksModule,
                myBenefitsModule,
                notificationSettingsModule,
                myReviewsModule,
                settingsModule,
                editProfileModule,
                changePasswordModule,
                statisticModule
            )
        )
    }
}

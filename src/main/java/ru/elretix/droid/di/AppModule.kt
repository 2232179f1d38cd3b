/*
 * Builds the app's Koin dependency graph. The download and database modules are built from the
 * application context. These are loaded together with the shared infrastructure modules and the
 * feature modules.
 */
package ru.elretix.droid.di

import android.content.Context
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import ru.elretix.droid.auth.authModule
import ru.elretix.droid.auto_auth.autoAuthModule
import ru.elretix.droid.dashboard.dashboard.dashboardModule
import ru.elretix.droid.dashboard.player.service.download.downloadModule
import ru.elretix.droid.reader.readerModule
import ru.elretix.droid.shared.converters.convertersModule
import ru.elretix.droid.shared.network.networkModule
import ru.elretix.droid.shared.system.storage.database.databaseModule
import ru.elretix.droid.splash.splashModule
import ru.elretix.droid.unlimited_subscription.unlimitedSubscriptionModule

fun appModule(applicationContext: Context) = module {
    // The returned module declares nothing itself. Calling appModule loads these modules into the
    // global Koin context as a side effect of building it.
    loadKoinModules(
        listOf(
            commonsModule,
            networkModule,
            downloadModule(applicationContext),
            databaseModule(applicationContext),
            convertersModule,
            reposModule,
            *flowsModules
        )
    )
}

/**
 * These feature modules are kept in an array so they can be spread into the list above.
 */
val flowsModules = arrayOf(
    splashModule,
    authModule, Navigation.module,
    dashboardModule,
    readerModule,
    unlimitedSubscriptionModule,
    autoAuthModule
)

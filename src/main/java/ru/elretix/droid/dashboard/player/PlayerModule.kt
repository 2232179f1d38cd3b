/*
 * Registers the player screen's Koin definitions: a PlayerFragment scope, a per-request
 * PlayerFeature and one shared SleepTimerManager, and pulls in the chapter, reader web view and
 * afterbook modules.
 */
package ru.elretix.droid.dashboard.player

import org.koin.core.context.loadKoinModules
import org.koin.core.module.Module
import org.koin.dsl.module

import ru.elretix.droid.dashboard.content_webview.bookReaderWebViewModule
import ru.elretix.droid.dashboard.player.afterbook.afterbookModule
import ru.elretix.droid.dashboard.player.book_chapter.bookChaptersModule
import ru.elretix.droid.dashboard.player.service.sleep_timer.SleepTimerManager
import ru.elretix.droid.shared.system.storage.Prefs

val playerFragmentModule: Module = module(createdAtStart = false) {
    scope<PlayerFragment> {}

    // Each lookup builds a new PlayerFeature; only the first argument is pinned to Prefs, and the
    // other six are resolved by parameter type.
    factory {
        PlayerFeature(
            get<Prefs>(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    // This call runs while the module lambda executes, so the three nested modules are loaded into
    // the global Koin context at that moment.
    loadKoinModules(
        listOf(
            bookChaptersModule,
            bookReaderWebViewModule,
            afterbookModule
        )
    )

    single { SleepTimerManager() }
}

package ru.elretix.droid.dashboard.player.mini

import org.koin.dsl.module

val miniPlayerModule = module {
    scope<MiniPlayerFragment> {
        // Registered as a module-level factory, not inside the fragment scope
        this@module.factory {
            // Every get() builds a new MiniPlayerFeature; injections never share one.
            MiniPlayerFeature(
                prefs = get(),
                playerInteractor = get()
            )
        }
    }
}

/*
 * Registers a Koin factory that builds the feature from the fragment's token.
 */
package ru.elretix.droid.auto_auth

import org.koin.dsl.module

val autoAuthModule = module {

    scope<AutoAuthFragment> {
    }

    factory { (token: String) ->
        AutoAuthFeature(token, get())
    }
}

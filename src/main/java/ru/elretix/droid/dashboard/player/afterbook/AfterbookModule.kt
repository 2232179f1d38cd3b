/*
 * Declares an empty Koin scope for AfterbookFragment with no definitions.
 */
package ru.elretix.droid.dashboard.player.afterbook

import org.koin.dsl.module

val afterbookModule = module {
    scope<AfterbookFragment> {

    }
}

/*
 * Koin module declaring an empty scope for EpubSearchBottomFragment.
 */
package ru.elretix.droid.reader.bottom.search

import org.koin.core.qualifier.named
import org.koin.dsl.module

val epubSearchModule = module {
    scope(named<EpubSearchBottomFragment>()) {
    }
}

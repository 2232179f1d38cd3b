/*
 * Declares a Koin module with an empty scope tied to BookReaderWebViewFragment.
 */
package ru.elretix.droid.dashboard.content_webview

import org.koin.dsl.module

val bookReaderWebViewModule = module {
    scope<BookReaderWebViewFragment> { }
}

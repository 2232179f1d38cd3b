/*
 * Registers the reader's Koin dependencies: a new ReaderFeature per request, the bookmark and
 * search modules, and a publication Server scoped to each ReaderFragment. The server's port comes
 * from briefly binding a socket to port 0, reading the port the system assigned, and closing it
 * before the Server is built.
 */
package ru.elretix.droid.reader

import java.net.ServerSocket

import org.koin.android.ext.koin.androidApplication
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.readium.r2.streamer.server.Server

import ru.elretix.droid.reader.bottom.content.pages.epubBookmarksModule
import ru.elretix.droid.reader.bottom.search.epubSearchModule
import ru.elretix.droid.reader.fragment.ReaderFeature
import ru.elretix.droid.reader.fragment.ReaderFragment

val readerModule = module {
    // A factory builds a new ReaderFeature on every injection, and Koin resolves both constructor
    // arguments.
    factory { ReaderFeature(get(), get()) }
    // The bookmark and search modules are loaded as a side effect of building this module.
    loadKoinModules(listOf(epubBookmarksModule, epubSearchModule))
    scope<ReaderFragment> {
        // Scoped, so every injection within one ReaderFragment scope shares a single Server.
        scoped<Server> {
            // Grab a free local port for the publication server
            val socket = ServerSocket(0)
            socket.close()
            Server(socket.localPort, androidApplication())
        }
    }
}

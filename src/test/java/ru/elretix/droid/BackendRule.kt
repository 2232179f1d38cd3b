/*
 * A JUnit rule that starts the server from the data directory and writes its URL into the app's
 * Prefs. It needs Koin to be started already, and it tears Koin down after each test.
 */
package ru.elretix.droid

import org.junit.rules.ExternalResource
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import ru.elretix.droid.shared.system.storage.Prefs
import stubs.droidserver.DroidServer
import java.nio.file.Path

/**
 * Starts the stand-in backend for one test and points the app's stored base URL at it, through the
 * app's own [Prefs], before Koin builds the network module. Koin is stopped after the test, since
 * Robolectric makes a new [ElretixApplication] (and so a new `startKoin`) for every test.
 */
class BackendRule : ExternalResource() {

    /**
     * Set in before(); tests reach it to seed server data.
     */
    lateinit var server: DroidServer

    override fun before() {
        // Port 0 lets the server take any free port; the data path is relative to the working
        // directory of the test run.
        server = DroidServer.start(0, Path.of("stubs/droid-server/data"))
        // GlobalContext.get() requires the application's Koin to be started already; the URL must
        // be read by the network module only after this point.
        GlobalContext.get().get<Prefs>().baseUrl = server.baseUrl()
    }

    override fun after() {
        server.stop()
        // Stopped after the server so that the next test's application can call startKoin again.
        stopKoin()
    }
}

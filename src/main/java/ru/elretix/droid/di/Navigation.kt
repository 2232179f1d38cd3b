/*
 * Registers Koin singletons for Cicerone navigation; Router and NavigatorHolder both come from one
 * shared Cicerone, so router commands reach the navigator attached to the holder.
 */
package ru.elretix.droid.di

import com.github.terrakok.cicerone.Cicerone
import com.github.terrakok.cicerone.NavigatorHolder
import com.github.terrakok.cicerone.Router
import org.koin.dsl.module
import ru.elretix.droid.shared.Screens

object Navigation {

    val module = module {

        // Must stay single: separate Cicerone instances would leave the router and the holder
        // unlinked.
        single { Cicerone.create() }
        single { getRouter(get()) }
        single { getNavigationHolder(get()) }

        single<Screens> { ScreensImpl()  }

    }

    private fun getRouter(cicerone: Cicerone<Router>): Router {
        return cicerone.router
    }

    private fun getNavigationHolder(cicerone: Cicerone<Router>): NavigatorHolder {
        return cicerone.getNavigatorHolder()
    }

}

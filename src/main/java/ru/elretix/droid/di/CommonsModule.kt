/*
 * Koin module that wires shared app services: Prefs, Changes, RegisteredTimer and
 * AppParentStateController are kept as single instances, while Gson, ErrorHandler,
 * AnalysisEventsController, ResourceManager and BookActionDelegate are built anew on each
 * injection.
 */
package ru.elretix.droid.di

import com.google.gson.GsonBuilder
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import ru.elretix.droid.dashboard.utils.BookActionDelegate
import ru.elretix.droid.shared.system.ResourceManager
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.utils.AppParentStateController
import ru.elretix.droid.shared.utils.Changes
import ru.elretix.droid.shared.utils.RegisteredTimer

val commonsModule = module {

    // Lenient Gson accepts loosely formed JSON; Prefs and ErrorHandler both receive it.
    factory {
        GsonBuilder()
            .setLenient()
            .create()
    }

    single {
        Prefs(
            context = get(),
            gson = get()
        )
    }

    single {
        Changes()
    }

    factory {
        ErrorHandler(gson = get())
    }

    factory { AnalysisEventsController(context = get()) }

    // The singleton keeps whichever AnalysisEventsController it got when first created, since that
    // controller is a factory.
    single { RegisteredTimer(analysisEventsController = get()) }

    single { AppParentStateController() }

    factory { ResourceManager(context = androidContext()) }

    factory { BookActionDelegate(playerInteractor = get(), router = get(), screens = get()) }

}

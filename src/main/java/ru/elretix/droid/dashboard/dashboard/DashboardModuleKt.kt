/*
 * Declares the Koin dependency graph for the dashboard: a factory that builds a dashboard feature
 * from a caller-supplied URL, two app-wide singletons for purchases and playback, and a shared
 * player state container. Building this module also loads the listed feature modules into the
 * global Koin context, so those definitions become resolvable alongside the ones here.
 * Dependencies are resolved lazily with get() at first lookup, so the order of definitions inside
 * the block does not matter.
 */
package ru.elretix.droid.dashboard.dashboard

import org.koin.core.context.loadKoinModules
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.android.ext.koin.androidContext
import ru.elretix.droid.dashboard.author.authorModule
import ru.elretix.droid.dashboard.bookcard.book.bookModule
import ru.elretix.droid.dashboard.bookcard.more.moreModule
import ru.elretix.droid.dashboard.books_by_request.booksByRequestModule
import ru.elretix.droid.dashboard.catalog.catalogModule
import ru.elretix.droid.dashboard.deeplink.deeplinkHandlerModule
import ru.elretix.droid.dashboard.follows.followsModule
import ru.elretix.droid.dashboard.group.groupModule
import ru.elretix.droid.dashboard.my_books.myBooksTabModule
import ru.elretix.droid.dashboard.news.detailNewsModule
import ru.elretix.droid.dashboard.news.list.newsListModule
import ru.elretix.droid.dashboard.player.playerFragmentModule
import ru.elretix.droid.dashboard.player.mini.miniPlayerModule
import ru.elretix.droid.dashboard.player.service.utils.PlayerStateContainer
import ru.elretix.droid.dashboard.player.utils.PlayerInteractor
import ru.elretix.droid.dashboard.player.utils.PlayerInteractorImpl
import ru.elretix.droid.dashboard.playwith.playWithModule
import ru.elretix.droid.dashboard.profile.accountModule
import ru.elretix.droid.dashboard.register_onboarding.registerOnboardingModule
import ru.elretix.droid.dashboard.search.searchModule
import ru.elretix.droid.dashboard.showcase.showcaseTabModule
import ru.elretix.droid.dashboard.survey.surveyModule
import ru.elretix.droid.dashboard.tag_books.tagBooksModule
import ru.elretix.droid.dashboard.ticket.subscriptionModule
import ru.elretix.droid.shared.converters.convertersModule
import ru.elretix.droid.shared.payment.client.PurchaseClientImpl
import ru.elretix.droid.shared.payment.handler.PurchaseHandlerImpl
import ru.elretix.droid.shared.payment.interfaces.PurchaseHandler
import ru.elretix.droid.shared.utils.purchaseDialog.purchaseDialogModule
import ru.elretix.droid.shared.utils.subscription_helper.SubscriptionRequestHelper

/**
 * Koin runs this lambda when the top-level value is first initialised, so the loadKoinModules call
 * below needs global Koin already started by then, or it fails.
 */
val dashboardModule =
    module {
        // The factory expects one String parameter, supplied with parametersOf; resolving it
        // without one fails when the parameter is destructured. Each resolution creates a new
        // DashboardFeature with its own SubscriptionRequestHelper, so helpers are never shared
        // between features.
        scope<DashboardFragment> {
            // Registered on the module itself, so the definition lives in the root scope
            module.factory { (subRequestUrl: String) ->
                DashboardFeature(
                    subRequestUrl = subRequestUrl,
                    popupRepository = get(),
                    purchasesRepository = get(),
                    subscriptionRequestHelper =
                        SubscriptionRequestHelper(
                            okHttpClient = get(),
                            prefs = get(),
                        ),
                    prefs = get(),
                    booksRepository = get(),
                )
            }
        }

        // Runs as a side effect of building this module rather than being declared in it, so the
        // listed modules are registered as soon as this value is created.
        loadKoinModules(
            listOf(
                myBooksTabModule,
                catalogModule,
                searchModule,
                showcaseTabModule,
                playerFragmentModule,
                miniPlayerModule,
                groupModule,
                bookModule,
                playWithModule,
                authorModule,
                followsModule,
                newsListModule,
                surveyModule,
                accountModule,
                subscriptionModule,
                tagBooksModule,
                booksByRequestModule,
                detailNewsModule,
                registerOnboardingModule,
                convertersModule,
                deeplinkHandlerModule,
                moreModule,
                purchaseDialogModule,
            ),
        )

        // The bind makes the one instance resolvable both as PurchaseHandlerImpl and through the
        // PurchaseHandler interface.
        single {
            // The purchase client is built here from the Android context rather than taken from
            // the graph, so it exists only inside this handler; androidContext() requires a
            // context registered at Koin startup.
            PurchaseHandlerImpl(
                purchaseClient = PurchaseClientImpl(androidContext()),
                purchaseRepository = get(),
                changes = get(),
                prefs = get(),
                salesRepository = get(),
            )
        } bind PurchaseHandler::class

        // Also bound to its interface, so consumers asking for PlayerInteractor get this single
        // instance.
        single {
            PlayerInteractorImpl(
                playerStateContainer = get(),
                prefs = get(),
                booksRepository = get(),
                mainApiClient = get(),
                context = androidContext(),
                analysisEventsController = get(),
                sleepTimerManager = get(),
            )
        } bind PlayerInteractor::class

        // A single instance, so the interactor and any other consumer resolving
        // PlayerStateContainer from this graph share the same player state.
        single { PlayerStateContainer() }
    }

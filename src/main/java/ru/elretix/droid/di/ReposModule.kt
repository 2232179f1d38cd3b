/*
 * Registers the app's repositories with Koin so that other code can request them by type. Every
 * entry is a factory, so each injection builds a new repository and resolves its constructor
 * arguments through get(), which looks up the graph's definition for each parameter's type. This
 * module works only when loaded with the modules that provide the API clients, DAOs, prefs,
 * mappers and converters these constructors take.
 */
package ru.elretix.droid.di

import com.google.gson.GsonBuilder
import org.koin.dsl.module
import ru.elretix.droid.dashboard.player.service.source.PlayerMetadataRepository
import ru.elretix.droid.shared.repos.AuthRepository
import ru.elretix.droid.shared.repos.AuthorRepository
import ru.elretix.droid.shared.repos.BookmarksRepository
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.repos.CatalogRepository
import ru.elretix.droid.shared.repos.EpubBooksRepository
import ru.elretix.droid.shared.repos.FollowsRepository
import ru.elretix.droid.shared.repos.GiftsRepository
import ru.elretix.droid.shared.repos.GroupsRepository
import ru.elretix.droid.shared.repos.LaunchRepository
import ru.elretix.droid.shared.repos.MediaRepository
import ru.elretix.droid.shared.repos.NewsRepository
import ru.elretix.droid.shared.repos.PopupRepository
import ru.elretix.droid.shared.repos.ProfileRepository
import ru.elretix.droid.shared.repos.PurchaseRepository
import ru.elretix.droid.shared.repos.ReviewsRepository
import ru.elretix.droid.shared.repos.SalesRepository
import ru.elretix.droid.shared.repos.StatisticRepository
import ru.elretix.droid.shared.repos.SurveysRepository

val reposModule = module {

    // The positional get() calls take their types from the constructor's parameters, so each one
    // resolves whatever the graph binds for the type in that position.
    factory { AuthRepository(get(), get(), get(), get()) }

    factory {
        // Because this is a factory, all seventeen dependencies are looked up again each time a
        // BooksRepository is injected.
        BooksRepository(
            apiClient = get(),
            downloadTracker = get(),
            booksPresentationDao = get(),
            boughtBooksItemPresentationDao = get(),
            chaptersDao = get(),
            changes = get(),
            prefs = get(),
            storeFrontConverter = get(),
            epubBooksDao = get(),
            bookNetworkToBookItemPresentationMapper = get(),
            bookLocalModelToPresentationMapper = get(),
            bookNetworkToModelMapper = get(),
            reviewToBookReviewLocalModelMapper = get(),
            toProgressPresentationMapper = get(),
            progressBooksDao = get(),
            toProgressModelMapper = get(),
            booksPlayingHistoryDao = get()
        )
    }

    factory { BookmarksRepository(apiClient = get(), bookmarksDao = get()) }

    factory { MediaRepository(context = get(), apiClient = get()) }
    factory { NewsRepository(get(), get(), get()) }
    // This repository gets a Gson with default settings built right here, not the graph's Gson
    // that ReviewsRepository receives, so configuration on the shared instance does not reach it.
    factory { CatalogRepository(apiClient = get(), gson = GsonBuilder().create(), bookNetworkToBookItemPresentationMapper = get()) }
    factory { SurveysRepository(apiClient = get(), prefs = get()) }
    factory { ProfileRepository(apiClient = get(), prefs = get()) }
    factory { ReviewsRepository(apiClient = get(), booksPresentationDao = get(), prefs = get(), gson = get(), reviewToBookReviewLocalModelMapper = get(), reviewToReviewPresentationConverter = get(), reviewToFullReviewPresentationConverter = get()) }
    factory { EpubBooksRepository(get(), get()) }
    factory { PurchaseRepository(apiClient = get(), prefs = get()) }
    factory { GiftsRepository(apiClient = get()) }
    factory { SalesRepository(apiClient = get()) }
    factory { AuthorRepository(apiClient = get()) }
    factory { FollowsRepository(apiClient = get()) }
    factory { GroupsRepository(apiClient = get()) }
    factory {PopupRepository(apiClient = get())}
    // The BooksRepository passed in comes from the factory above, so each PlayerMetadataRepository
    // gets its own BooksRepository instead of sharing one.
    factory { PlayerMetadataRepository(booksRepository = get(), prefs = get(), playingHistoryDao = get(), playerStateContainer = get(), mainApiClient = get()) }
    factory { StatisticRepository(apiClient = get(), toStatisticPresentationMapper = get()) }
    factory { LaunchRepository(prefs = get(), sourcesApiClientProvider = get()) }
}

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

/**
 * Every definition here is a factory, so each injection builds a new repository. Nothing kept in a
 * repository's fields is shared between two consumers. Each get() is resolved by the type of the
 * parameter it fills. A missing definition fails only when that repository is first requested, not
 * at startup.
 */
val reposModule = module {

    factory { AuthRepository(get(), get(), get(), get()) }

    factory {
        BooksRepository(
            networkApiClient = get(),
            fileDownloadChecker = get(),
            booksPresentationDao = get(),
            booksItemPresentationDao = get(),
            chaptersDao = get(),
            changesPattern = get(),
            evPreferences = get(),
            storeFrontToPresentationMapper = get(),
            epubBooksDao = get(),
            bookNetworkToBookItemMapper = get(),
            bookLocalModelToPresentationMapper = get(),
            bookNetworkToBookModelMapper = get(),
            reviewToBookReviewLocalModelMapper = get(),
            toProgressPresentationMapper = get(),
            progressBooksDao = get(),
            toProgressModelMapper = get(),
            playingHistoryDao = get()
        )
    }

    factory { BookmarksRepository(networkApiClient = get(), bookmarksDao = get()) }

    factory { MediaRepository(context = get(), networkClient = get()) }
    factory { NewsRepository(get(), get(), get()) }
    // This builds its own default Gson instead of taking the one from the graph, as
    // ReviewsRepository does. Adapters or settings registered on the shared Gson do not apply to
    // catalog parsing.
    factory { CatalogRepository(networkApiClient = get(), gson = GsonBuilder().create(), bookNetworkToBookItemMapper = get()) }
    factory { SurveysRepository(networkApiClient = get(), evPreferences = get()) }
    factory { ProfileRepository(networkApiClient = get(), evPreferences = get()) }
    factory { ReviewsRepository(networkApiClient = get(), booksPresentationDao = get(), evPreferences = get(), gson = get(), reviewToBookReviewLocalModelMapper = get(), reviewToBookReviewPresentationMapper = get(), reviewLocalModelToPresentationMapper = get()) }
    factory { EpubBooksRepository(get(), get()) }
    factory { PurchaseRepository(networkApiClient = get(), evPreferences = get()) }
    factory { GiftsRepository(networkApiClient = get()) }
    factory { SalesRepository(networkApiClient = get()) }
    factory { AuthorRepository(networkApiClient = get()) }
    factory { FollowsRepository(networkApiClient = get()) }
    factory { GroupsRepository(networkApiClient = get()) }
    factory {PopupRepository(networkApiClient = get())}
    // Because BooksRepository is a factory, this gets its own fresh instance rather than one
    // shared with screens.
    factory { PlayerMetadataRepository(booksRepository = get(), evPreferences = get(), playingHistoryDao = get(), playerStateContainer = get(), mainApiClient = get()) }
    factory { StatisticRepository(mainApiClient = get(), mapper = get()) }
    factory { LaunchRepository(evPreferences = get(), sourcesApiClientProvider = get()) }
}

/*
 * Drives the storefront screen as an Elm-style loop: each message goes through a pure update
 * function that returns a new State and maybe a Cmd. Each Cmd runs repository calls whose results
 * return as messages, or as one-off News. Loading starts from the initial Msg.Init and runs again
 * on every books-changed event, while favorites-changed events patch like flags in place. A like
 * tap changes the state before the server call, and a failed call only emits a Failure news.
 */
package ru.elretix.droid.dashboard.showcase

import kotlinx.coroutines.flow.map

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.entity.StoreFrontItemPresentation
import ru.elretix.droid.shared.entity.StoreFrontObjects
import ru.elretix.droid.shared.entity.changeLikeStateById
import ru.elretix.droid.shared.repos.AuthRepository
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.Changes

/**
 * The greeting name is read from prefs once, at construction; it is null if no user is stored
 * then, and no message updates it afterwards.
 */
class ShowcaseFeature(
    booksRepository: BooksRepository,
    errorHandler: ErrorHandler,
    authRepository: AuthRepository,
    changes: Changes,
    prefs: Prefs
) : ViewModelFeature<ShowcaseFeature.State, ShowcaseFeature.Cmd, ShowcaseFeature.Msg, ShowcaseFeature.News>(
    State(
        name = prefs.user?.name
    ),
    setOf(Msg.Init),
    { msg, state ->
        when (msg) {
            is Msg.Init -> Update(
                state.copy(
                    isLoading = state.storeFrontItems.isEmpty(),
                    isError = false
                ), Cmd.Init
            )
            is Msg.Error -> {
                // Error is set only when there is nothing to show, so a failed refresh over loaded
                // items keeps the list visible; both loading flags are cleared in every case.
                Update(
                    state.copy(
                        isLoading = false,
                        isRefreshing = false,
                        isError = state.storeFrontItems.isEmpty()
                    )
                )
            }
            is Msg.Refresh -> Update(
                state.copy(isRefreshing = true), Cmd.Init
            )
            is Msg.SetItems -> Update(
                state.copy(
                    isLoading = false,
                    isRefreshing = false,
                    storeFrontItems = msg.storeFrontItems
                )
            )

            is Msg.OnLikeClick ->
                state.storeFrontItems
                    .filter { it.isBook }
                    .mapNotNull { (it.objects as? StoreFrontObjects.Audiobooks)?.items }
                    .flatten()
                    .find { it.match(msg.bookId, msg.type) }
                    ?.let { favoriteBook ->
                        val isFavoriteNow = !favoriteBook.isLiked
                        // Only Audiobooks sections of items with isBook are searched, and the
                        // first item matching both id and type decides the new value: isLiked
                        // false becomes true and the reverse. If nothing matches, an empty Update
                        // leaves the state alone and sends no command.
                        Update(
                            state.copy(
                                storeFrontItems = state.storeFrontItems.map {
                                    // Each section whose objects are Audiobooks goes through
                                    // changeLikeStateById, including sections without isBook;
                                    // other kinds of objects are kept as they are.
                                    it.copy(
                                        objects = (it.objects as? StoreFrontObjects.Audiobooks)
                                            ?.items
                                            ?.changeLikeStateById(
                                                FavoriteBookDTO(
                                                    id = msg.bookId,
                                                    isLiked = isFavoriteNow,
                                                    type = favoriteBook.type
                                                )
                                            )
                                            ?.let { StoreFrontObjects.Audiobooks(it) } ?: it.objects
                                    )
                                }
                            ), Cmd.OnLike(msg.bookId, favoriteBook.isLiked, favoriteBook.type)
                        )
                    } ?: Update()

            is Msg.LikesChanged -> {
                // Applies a like change reported from elsewhere to each Audiobooks section in the
                // same way as a tap, but sends no command.
                Update(
                    state.copy(
                        storeFrontItems = state.storeFrontItems.map {
                            // Sections whose objects are not Audiobooks fall through the elvis and
                            // keep their objects.
                            it.copy(
                                objects = (it.objects as? StoreFrontObjects.Audiobooks)
                                    ?.items
                                    ?.changeLikeStateById(msg.favoriteBookDTO)
                                    ?.let { StoreFrontObjects.Audiobooks(it) } ?: it.objects
                            )
                        }
                    )
                )
            }
        }
    },
    { cmd ->
        when (cmd) {
            is Cmd.Init -> runCatching {
                // Runs before the storefront fetch on every load and refresh; if it throws, the
                // fetch is skipped and the screen gets Msg.Error.
                authRepository.updateFcmToken()
                booksRepository.getStoreFront()
            }.fold(
                onSuccess = {
                    SideEffect(Msg.SetItems(it))
                },
                onFailure = {
                    SideEffect(Msg.Error)
                }
            )

            is Cmd.OnLike -> runCatching {
                // On failure the like change already made in state stays as it is, and only a
                // Failure news with the error handler's message is sent.
                booksRepository.favoriteBook(
                    cmd.bookId,
                    cmd.isNowFavorite,
                    cmd.type
                )
            }.fold(
                onSuccess = {
                    SideEffect()
                },
                onFailure = {
                    SideEffect(
                        news = News.Failure(errorHandler.proceed(it))
                    )
                }
            )
        }
    }, bootstrapper = setOf(
        changes.booksChangedFlow.map { Msg.Init },
        changes.favoritesChangedFlow.map { Msg.LikesChanged(it) },
    )
) {
    // isLoading starts true, so the screen shows the loader before the first Msg.Init is handled.
    data class State(
        val isLoading: Boolean = true,
        val isRefreshing: Boolean = false,
        val isError: Boolean = false,
        val storeFrontItems: List<StoreFrontItemPresentation> = emptyList(),
        val isNewPageLoading: Boolean = false,
        val name: String?
    )

    sealed class Cmd {
        object Init : Cmd()
        /**
         * isNowFavorite receives the liked value read before the tap changed it.
         */
        data class OnLike(val bookId: Int, val isNowFavorite: Boolean, val type: Constants.TargetType) : Cmd()
    }

    sealed class Msg {
        object Init : Msg()
        object Error : Msg()
        data class SetItems(val storeFrontItems: List<StoreFrontItemPresentation>) : Msg()
        /**
         * Has an effect only when a matching book is in the current items.
         */
        data class OnLikeClick(val bookId: Int, val type: Constants.TargetType) : Msg()
        /**
         * Produced by the favorites-changed flow in the bootstrapper.
         */
        data class LikesChanged(val favoriteBookDTO: FavoriteBookDTO) : Msg()
        object Refresh : Msg()
    }

    // Delivered as events apart from State, so a failure message is not part of the screen's
    // stored state.
    sealed class News {
        data class Failure(
            val message: String
        ) : News()
    }
}

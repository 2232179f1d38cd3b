/*
 * Holds a list of books for a news detail screen and toggles their like state. A click flips the
 * matching book in the reducer right away and emits an OnLike command, which the command handler
 * sends to the repository. Like changes from the shared favorites flow enter through the
 * bootstrapper as LikesChanged and are applied to the same list, while SetBooks replaces the list
 * outright.
 */
package ru.elretix.droid.dashboard.news

import kotlinx.coroutines.flow.map
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.entity.changeLikeStateById
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.Changes

class DetailNewsFeature(
  changes: Changes,
  booksRepository: BooksRepository,
  errorHandler: ErrorHandler,
) : ViewModelFeature<DetailNewsFeature.State, DetailNewsFeature.Cmd, DetailNewsFeature.Msg, String>(
  initialState = State(),
  reducer = { msg, state ->
    when (msg) {
      is Msg.OnLikeClick -> {
        // Only the first book that matches both id and type is toggled; if none matches, an empty
        // Update keeps the state and sends no command. The command carries the like state from
        // before the click: a liked book becomes unliked in state while isNowFavorite is true.
        state.books.find { it.match(msg.bookId, msg.type) }?.let { book ->
          Update(
            state.copy(
              books = state.books.changeLikeStateById(
                FavoriteBookDTO(
                  book.bookId,
                  !book.isLiked,
                  book.type
                )
              )
            ),
            Cmd.OnLike(
              bookId = msg.bookId,
              isNowFavorite = book.isLiked,
              type = book.type,
            ),
          )
        } ?: Update()
      }

      is Msg.LikesChanged -> {
        Update(
          state.copy(
            books = state.books.changeLikeStateById(
              msg.favoriteBookDTO
            )
          )
        )
      }

      is Msg.SetBooks -> {
        Update(state.copy(books = msg.books))
      }
    }
  },
  commandHandler = { cmd: Cmd ->
    when (cmd) {
      is Cmd.OnLike -> {
        // Exceptions from favoriteBook are caught, so a failed call becomes news from the error
        // handler instead of escaping the handler, and the local toggle stays as set.
        runCatching {
          booksRepository.favoriteBook(
            cmd.bookId,
            cmd.isNowFavorite,
            cmd.type,
          )
        }.fold(
          onSuccess = { SideEffect() },
          onFailure = { error -> SideEffect(news = errorHandler.proceed(error)) },
        )
      }
    }
  },
  bootstrapper = setOf(
    changes.favoritesChangedFlow.map { Msg.LikesChanged(it) }
  ),
) {
  data class State(val books: List<BookItemNetwork> = emptyList())
  sealed class Cmd {
    data class OnLike(val bookId: Int, val isNowFavorite: Boolean, val type: Constants.TargetType) : Cmd()
  }

  sealed class Msg {
    data class OnLikeClick(val bookId: Int, val type: Constants.TargetType) : Msg()
    data class LikesChanged(val favoriteBookDTO: FavoriteBookDTO) : Msg()
    data class SetBooks(val books: List<BookItemNetwork>) : Msg()
  }
}

/*
 * Drives a paged block of books with like toggling, built from a reducer and a command handler.
 * Paginator states reach the reducer through the bootstrapper as SetPagingState and become State
 * flags. OnLikeClick flips the like in State at once and emits an OnLike command, which calls the
 * repository. A failing call becomes a Failure news message.
 */
package ru.elretix.droid.dashboard.playwith

import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.map
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.entity.changeLikeStateById
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class PlayWithBlockFeature(
  private val paginator: Paginator<BookItemNetwork>,
  errorHandler: ErrorHandler,
  booksRepository: BooksRepository
) :
  ViewModelFeature<PlayWithBlockFeature.State, PlayWithBlockFeature.Cmd, PlayWithBlockFeature.Msg, Any>(
    State(),
    reducer = { msg, state ->
      when (msg) {
        is Msg.LoadMore -> {
          // Returns an empty Update because the list changes only when the paginator emits a new
          // state through the bootstrapper flow.
          paginator.accept(Paginator.Wish.LoadMore())
          Update()
        }
        is Msg.SetPagingState -> Update(
          state.copy(
            books = msg.state.list,
            isNewPageLoading = msg.state is Paginator.State.NewPageProgress,
            isErrorVisible = msg.state is Paginator.State.PageError && msg.state.data.isEmpty(),
            isEmptyLoading = msg.state is Paginator.State.EmptyProgress
          )
        )
        is Msg.OnLikeClick -> {
          // A book is matched by both id and type; if none matches, nothing changes and no command
          // is sent.
          val book = state.books.find { it.match(msg.bookId, msg.type) }
          // For example, a liked book is shown as unliked at once, while the command carries true,
          // its state before the flip.
          book?.let { nonNullBook ->
            Update(
              state.copy(
                books = state.books.changeLikeStateById(
                  FavoriteBookDTO(
                    nonNullBook.bookId,
                    !nonNullBook.isLiked,
                    nonNullBook.type
                  )
                )
              ),
              Cmd.OnLike(msg.bookId, nonNullBook.isLiked, nonNullBook.type)
            )
          } ?: Update()
        }
      }
    },
    commandHandler = { cmd ->
      when (cmd) {
        is Cmd.OnLike ->
          try {
            booksRepository.favoriteBook(
              id = cmd.bookId,
              isNowFavorite = cmd.isNowFavorite,
              type = cmd.type
            )
            SideEffect()
          } catch (error: Throwable) {
            // The error becomes a message via errorHandler; the flipped like in State is not
            // reverted here.
            SideEffect(news = News.Failure(errorHandler.proceed(error)))
          }
      }
    },
    bootstrapper = setOf(
      paginator.state.map { Msg.SetPagingState(it) }
    )
  ) {
  // isErrorVisible is set only for a page error with no data, so an error after loaded pages keeps
  // the list shown.
  data class State(
    val books: List<BookItemNetwork> = emptyList(),
    val isNewPageLoading: Boolean = false,
    val isErrorVisible: Boolean = false,
    val isEmptyLoading: Boolean = false
  )

  sealed class Msg {
    data class SetPagingState(val state: Paginator.State<BookItemNetwork>) : Msg()
    object LoadMore : Msg()
    data class OnLikeClick(val bookId: Int, val type: Constants.TargetType) : Msg()
  }

  sealed class Cmd {
    data class OnLike(val bookId: Int, val isNowFavorite: Boolean, val type: Constants.TargetType) : Cmd()
  }

  sealed class News {
    data class Failure(val message: String) : News()
  }

  // Cancelling the paginator's coroutine context stops its loading once the view model is cleared.
  override fun onCleared() {
    paginator.coroutineContext.cancel()
    super.onCleared()
  }
}

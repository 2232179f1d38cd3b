/*
 * Runs an author screen as an ELM-style feature: each Msg goes through the reducer, which returns
 * a new State and at most one Cmd, and commandHandler runs that Cmd against the repositories and
 * answers with a follow-up Msg, a one-shot News, or both. Msg.Init is queued at start, so the
 * author and their follow state are fetched first. The bootstrapper turns the paginator's state
 * and error flows into SetPagingState and SetError messages. onCleared cancels the paginator's
 * coroutine context when the feature is torn down.
 */
package ru.elretix.droid.dashboard.author

import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.map
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.Author
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.entity.changeLikeStateById
import ru.elretix.droid.shared.repos.AuthorRepository
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.Changes

/**
 * authorId is fixed for the feature's lifetime and used by every author command. paginator is a
 * property rather than a plain parameter because the reducer and onCleared both use it.
 * ChangeSubscribedState picks Subscribe or Unsubscribe from the current isSubscribed.
 * SubscribeStateChanged then negates that flag rather than reading it back from the server.
 */
class AuthorFeature(
  authorId: Int,
  authorRepository: AuthorRepository,
  booksRepository: BooksRepository,
  errorHandler: ErrorHandler,
  private val paginator: Paginator<BookItemNetwork>,
  changes: Changes
) : ViewModelFeature<AuthorFeature.State, AuthorFeature.Cmd, AuthorFeature.Msg, AuthorFeature.News>(
  initialState = State(),
  initialMessages = setOf(Msg.Init),
  reducer = { msg, state ->
    when (msg) {
      is Msg.Init -> Update(
        state = state.copy(isLoading = true, isErrorVisible = false),
        cmd = Cmd.GetAuthor
      )
      is Msg.InitError -> Update(state.copy(isLoading = false, isErrorVisible = true))
      is Msg.LoadMore -> {
        // The reducer only forwards the request; the grown list comes back later through
        // SetPagingState, so the returned Update changes nothing.
        paginator.accept(Paginator.Wish.LoadMore())
        Update()
      }
      is Msg.SetAuthor -> Update(
        state = state.copy(
          isLoading = false,
          author = msg.author,
          isSubscribed = msg.isSubscribed
        ),
      )
      is Msg.SetError -> Update(cmd = Cmd.SetError(msg.throwable))
      is Msg.SetPagingState -> Update(
        state.copy(
          isNewPageLoading = msg.state is Paginator.State.NewPageProgress,
          books = msg.state.list
        )
      )
      is Msg.ChangeSubscribedState -> Update(
        state = state.copy(isLoading = true),
        cmd = if (state.isSubscribed) Cmd.Unsubscribe else Cmd.Subscribe
      )
      is Msg.StopLoading -> Update(state.copy(isLoading = false))
      is Msg.SubscribeStateChanged -> Update(
        state.copy(isLoading = false, isSubscribed = !state.isSubscribed)
      )
      is Msg.OnLikeClick -> {
        // Both bookId and type must match, so entries sharing an id but differing in type are
        // distinct. If no match is found, the click is ignored.
        val item = state.books.firstOrNull { it.bookId == msg.bookId && it.type == msg.type }
        if (item == null) {
          Update()
        } else {
          // The like flag is flipped in state before the server call. The command carries the old
          // value. Example: isLiked false shows true at once, while OnLike is sent with
          // isNowFavorite = false.
          Update(
            state = state.copy(
              books = state.books.changeLikeStateById(
                FavoriteBookDTO(
                  id = item.bookId,
                  isLiked = !item.isLiked,
                  type = item.type
                )
              )
            ),
            cmd = Cmd.OnLike(msg.bookId, item.isLiked, item.type)
          )
        }
      }
    }
  },
  commandHandler = { cmd ->
    when (cmd) {
      is Cmd.GetAuthor ->
        kotlin.runCatching {
          // Both requests share one runCatching, so if either throws, InitError shows the error
          // view instead of a partial author.
          authorRepository.getAuthor(authorId) to authorRepository.getIsFollowedToAuthor(authorId)
        }.fold(
          onSuccess = { (author, isFollowed) ->
            SideEffect(Msg.SetAuthor(author, isFollowed))
          },
          onFailure = { SideEffect(Msg.InitError) }
        )
      is Cmd.SetError ->
        SideEffect(news = News.Failure(errorHandler.proceed(cmd.throwable)))
      is Cmd.Subscribe ->
        kotlin.runCatching { authorRepository.follow(authorId) }.fold(
          onSuccess = { SideEffect(Msg.SubscribeStateChanged) },
          onFailure = { error ->
            SideEffect(
              msg = Msg.StopLoading,
              news = News.Failure(errorHandler.proceed(error))
            )
          }
        )
      is Cmd.Unsubscribe -> kotlin.runCatching {
        // The changes notification runs only after unfollow returns. If unfollow throws, it is
        // skipped and StopLoading clears the spinner.
        authorRepository.unfollow(authorId)
        changes.onSubscribeStateChanged()
      }.fold(
        onSuccess = { SideEffect(Msg.SubscribeStateChanged) },
        onFailure = { error ->
          SideEffect(
            msg = Msg.StopLoading,
            news = News.Failure(errorHandler.proceed(error))
          )
        }
      )
      is Cmd.OnLike -> kotlin.runCatching {
        // On success nothing is sent back, because state was already updated in the reducer.
        booksRepository.favoriteBook(
          id = cmd.bookId,
          isNowFavorite = cmd.isNowFavorite,
          type = cmd.type
        )
      }.fold(
        onSuccess = {
          SideEffect()
        },
        onFailure = { throwable ->
          SideEffect(news = News.Failure(errorHandler.proceed(throwable)))
        }
      )
    }
  },
  bootstrapper = setOf(
    paginator.state.map { Msg.SetPagingState(it) },
    paginator.error.map { Msg.SetError(it) }
  )
) {

  // isLoading defaults to true, so the loading view shows before Init's GetAuthor result arrives.
  data class State(
    val isLoading: Boolean = true,
    val isErrorVisible: Boolean = false,
    val isNewPageLoading: Boolean = false,
    val books: List<BookItemNetwork> = emptyList(),
    val author: Author? = null,
    val isSubscribed: Boolean = false
  )

  sealed class Cmd {
    object GetAuthor : Cmd()
    data class SetError(val throwable: Throwable) : Cmd()
    object Subscribe : Cmd()
    object Unsubscribe : Cmd()
    /**
     * isNowFavorite holds the book's liked state from before the click, not the new one.
     */
    data class OnLike(
      val bookId: Int,
      val isNowFavorite: Boolean,
      val type: Constants.TargetType
    ) : Cmd()
  }

  sealed class Msg {
    object Init : Msg()
    data class SetAuthor(val author: Author, val isSubscribed: Boolean) : Msg()
    object InitError : Msg()
    data class SetError(val throwable: Throwable) : Msg()
    object LoadMore : Msg()
    /**
     * isNewPageLoading is derived from this state being NewPageProgress, and books is replaced
     * with its list.
     */
    data class SetPagingState(val state: Paginator.State<BookItemNetwork>) : Msg()
    object ChangeSubscribedState : Msg()
    object StopLoading : Msg()
    object SubscribeStateChanged : Msg()
    data class OnLikeClick(
      val bookId: Int,
      val type: Constants.TargetType
    ) : Msg()
  }

  sealed class News {
    /**
     * message is whatever errorHandler.proceed returns for the throwable.
     */
    data class Failure(val message: String) : News()
  }

  override fun onCleared() {
    // Cancelling here stops the paginator's running page loads along with the screen.
    paginator.coroutineContext.cancel()
    super.onCleared()
  }
}

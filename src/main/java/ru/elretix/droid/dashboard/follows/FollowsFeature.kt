/*
 * Runs a follows screen in an Elm-style loop: the reducer turns each Msg into a new State and
 * sometimes a Cmd, and the command handler runs the matching FollowsRepository call and answers
 * with another Msg. A failed unsubscribe also emits News.Failure. GetSubscribes is passed at
 * construction and sent again each time changes.subscribeStateChangedFlow emits, so the lists
 * reload after outside changes. State keeps both authors and series and copies the one for the
 * current tab into uiList.
 */
package ru.elretix.droid.dashboard.follows

import kotlinx.coroutines.flow.map
import ru.elretix.droid.shared.entity.Follow
import ru.elretix.droid.shared.repos.FollowsRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.Changes

class FollowsFeature(
    errorHandler: ErrorHandler,
    changes: Changes,
    followsRepository: FollowsRepository
) : ViewModelFeature<FollowsFeature.State, FollowsFeature.Cmd, FollowsFeature.Msg, FollowsFeature.News>(
    State(),
    setOf(Msg.GetSubscribes),
    commandHandler = { cmd ->
        when (cmd) {
            is Cmd.GetSubscribes -> runCatching { followsRepository.getAuthorAndGroupFollows() }
                .fold(
                    onSuccess = { SideEffect(Msg.SetSubscribes(it.first, it.second)) },
                    onFailure = { SideEffect(Msg.Error) }
                )

            is Cmd.Unsubscribe -> runCatching {
                // The follow is removed by its target id and type, but on success its own
                // Follow.id is passed on, because the reducer filters the local lists by that id.
                followsRepository.unfollow(cmd.subscribe.getTargetId(), cmd.subscribe.getTargetType())
            }.fold(
                onSuccess = { SideEffect(Msg.SubscribeStateChanged(cmd.subscribe.id)) },
                onFailure = { e ->
                    val errorMessage = errorHandler.proceed(e)
                    SideEffect(Msg.Error, News.Failure(errorMessage))
                }
            )
        }
    },
    reducer = { msg, state ->
        when (msg) {
            is Msg.SetSubscribes -> {
                // Tab 0 shows authors and any other position shows series. For example, with
                // tabPosition 1, three authors and no series, uiList is empty and isEmpty is true.
                val list: List<Follow> = if (state.tabPosition == 0) msg.authors else msg.series
                Update(
                    state.copy(
                        uiList = list,
                        authors = msg.authors,
                        series = msg.series,
                        isEmpty = list.isEmpty(),
                        isLoading = false
                    )
                )
            }

            is Msg.Unsubscribe -> Update(
                state.copy(isLoading = true),
                Cmd.Unsubscribe(msg.subscribe)
            )

            // The spinner shows only when no list has data yet, so a reload triggered by the
            // changes flow keeps the current lists on screen.
            Msg.GetSubscribes -> Update(
                state.copy(isLoading = state.isAllEmpty(), isErrorVisible = false),
                Cmd.GetSubscribes
            )

            is Msg.SubscribeStateChanged -> {
                // The entry is dropped from all three lists locally instead of refetching.
                val authors: List<Follow> = state.authors.filter { it.id != msg.id }
                val series: List<Follow> = state.series.filter { it.id != msg.id }
                val uiList: List<Follow> = state.uiList.filter { it.id != msg.id }
                Update(state.copy(uiList = uiList, authors = authors, series = series, isLoading = false))
            }

            is Msg.SetTabPosition -> {
                // Switching tabs rebuilds uiList from the stored lists without calling the
                // repository.
                val list: List<Follow> = if (msg.position == 0) state.authors else state.series
                Update(state.copy(uiList = list, isEmpty = list.isEmpty(), tabPosition = msg.position))
            }

            is Msg.Error -> Update(state.copy(isLoading = false, isErrorVisible = state.isAllEmpty()))
        }
    },
    bootstrapper = setOf(changes.subscribeStateChangedFlow.map { Msg.GetSubscribes })
) {

    // uiList holds whichever of authors or series the selected tab (tabPosition) shows, also after
    // loading results.
    data class State(
        val tabPosition: Int = 0,
        val uiList: List<Follow> = listOf(),
        val authors: List<Follow> = listOf(),
        val series: List<Follow> = listOf(),
        val isEmpty: Boolean = false,
        val isLoading: Boolean = true,
        val isErrorVisible: Boolean = false,
    ) {

        // Метод для проверки, пустые ли все списки
        fun isAllEmpty(): Boolean {
            // GetSubscribes and Error use this check, so the error view appears only when neither
            // list holds anything to show.
            return authors.isEmpty() && series.isEmpty()
        }
    }

    sealed class Msg {

        object GetSubscribes : Msg()

        /**
         * Holds the Follow.id of the removed follow, not its target id.
         */
        data class SubscribeStateChanged(val id: Int) : Msg()

        object Error : Msg()

        data class SetSubscribes(val authors: List<Follow>, val series: List<Follow>) : Msg()

        data class Unsubscribe(val subscribe: Follow) : Msg()

        data class SetTabPosition(val position: Int) : Msg()
    }

    sealed class Cmd {

        object GetSubscribes : Cmd()

        data class Unsubscribe(val subscribe: Follow) : Cmd()
    }

    sealed class News {

        /**
         * Carries the text that errorHandler produced for a failed unfollow.
         */
        data class Failure(val message: String) : News()
    }
}

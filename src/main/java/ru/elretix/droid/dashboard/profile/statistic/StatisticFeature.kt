/*
 * Loads statistics into screen state through an ELM-style loop. The Init message marks loading and
 * issues GetStatistic. Its handler calls the repository and turns the result into SetStatistic or
 * InitError for the reducer.
 */
package ru.elretix.droid.dashboard.profile.statistic

import ru.elretix.droid.shared.entity.StatisticPresentation
import ru.elretix.droid.shared.repos.StatisticRepository
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class StatisticFeature(statisticRepository: StatisticRepository) :
    ViewModelFeature<StatisticFeature.State, StatisticFeature.Cmd, StatisticFeature.Msg, StatisticFeature.News>(
        initialState = State(),

        initialMessages = setOf(Msg.Init),

        reducer = { msg, state ->
            when (msg) {
                // Clears any earlier error and shows loading before the fetch command runs.
                Msg.Init -> Update(state.copy(isLoading = true, isErrorVisible = false), Cmd.GetStatistic)

                // Any earlier statistic stays in state; only the two flags change.
                Msg.InitError -> Update(state.copy(isLoading = false, isErrorVisible = true))

                is Msg.SetStatistic -> Update(state.copy(isLoading = false, statistic = msg.statistic))
            }
        },

        commandHandler = { cmd ->
            when (cmd) {
                Cmd.GetStatistic -> {
                    // runCatching turns any thrown exception into a failure, so a repository error
                    // reaches the reducer as InitError instead of escaping the handler.
                    runCatching { statisticRepository.getStatistic() }
                        .fold(
                            onSuccess = { SideEffect(Msg.SetStatistic(statistic = it)) },
                            onFailure = { SideEffect(Msg.InitError) }
                        )
                }
            }
        }
    ) {

    // The defaults match the state that Init produces, so the loader shows before the first
    // message is reduced.
    data class State(
        val isLoading: Boolean = true,
        val isErrorVisible: Boolean = false,
        val statistic: StatisticPresentation? = null
    )

    sealed class Msg {
        object Init : Msg()

        data class SetStatistic(val statistic: StatisticPresentation) : Msg()

        object InitError : Msg()
    }

    sealed class Cmd {
        object GetStatistic : Cmd()
    }

    sealed class News {
        data class Failure(val message: String) : News()
    }
}

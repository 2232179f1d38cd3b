/*
 * Drives a survey screen in an Elm-style loop: each Msg goes through the reducer, which returns a
 * new State and sometimes a Cmd. The command handler runs that Cmd against the repository and
 * turns the outcome into a SideEffect carrying follow-up messages and, for sending, a News.
 * GetSurvey is an initial message, so loading starts as soon as the feature is created.
 */
package ru.elretix.droid.dashboard.survey

import ru.elretix.droid.shared.entity.Selectable
import ru.elretix.droid.shared.entity.Selectable.Companion.toSelectables
import ru.elretix.droid.shared.entity.Survey
import ru.elretix.droid.shared.entity.SurveyItem
import ru.elretix.droid.shared.repos.SurveysRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class SurveyFeature(
    surveysRepository: SurveysRepository,
    errorHandler: ErrorHandler
) : ViewModelFeature<SurveyFeature.State, SurveyFeature.Cmd, SurveyFeature.Msg, SurveyFeature.News>(
    initialState = State(),
    initialMessages = setOf(Msg.GetSurvey),
    reducer = { msg, state ->
        when (msg) {
            Msg.GetSurvey -> Update(
                state = state.copy(
                    isLoading = true,
                    isErrorVisible = false
                ),
                cmd = Cmd.GetSurvey
            )
            is Msg.SetSurvey -> Update(
                state = state.copy(
                    isLoading = false,
                    survey = msg.survey,
                    items = msg.survey.items.toSelectables()
                )
            )
            // The error view appears only when no items are loaded yet, so a failed retry with
            // three items already shown keeps those items and leaves isErrorVisible false.
            Msg.GetSurveyFailure -> Update(
                state = state.copy(
                    isLoading = false,
                    isErrorVisible = state.items.isEmpty()
                )
            )
            is Msg.SelectItem -> when {
                // Taps are ignored while a fetch or send is running.
                state.isLoading -> Update()
                else -> Update(
                    state = state.copy(
                        items = state.items.map {
                            when (it.item.id) {
                                // Toggles the selection, so tapping the same id twice restores its
                                // original state.
                                msg.id -> it.copy(isSelected = !it.isSelected)
                                else -> it
                            }
                        }
                    )
                )
            }
            // Loading stays on until StopLoading arrives from the send command; with no survey
            // loaded, 0 is sent as the id.
            Msg.SendAnswers -> Update(
                state = state.copy(isLoading = true),
                cmd = Cmd.SendAnswers(
                    surveyId = state.survey?.id ?: 0,
                    items = state.items.filter { it.isSelected }.map { it.item }
                )
            )
            Msg.StopLoading -> Update(state = state.copy(isLoading = false))
        }
    },
    commandHandler = { cmd ->
        when (cmd) {
            // Any exception from the repository becomes GetSurveyFailure, so getOrThrow below only
            // runs on success.
            Cmd.GetSurvey -> runCatching {
                surveysRepository.getSurvey()
            }.let { result ->
                result.exceptionOrNull()?.let {
                    SideEffect(Msg.GetSurveyFailure)
                } ?: SideEffect(Msg.SetSurvey(survey = result.getOrThrow()))
            }
            is Cmd.SendAnswers -> runCatching {
                surveysRepository.sendAnswers(
                    surveyId = cmd.surveyId,
                    items = cmd.items
                )
            }.exceptionOrNull()?.let {
                // Both outcomes clear loading; on failure the message text comes from
                // errorHandler.proceed.
                SideEffect(Msg.StopLoading, News.Failure(message = errorHandler.proceed(it)))
            } ?: SideEffect(Msg.StopLoading, News.AnswersSent)
        }
    }
) {

    // isLoading starts true to match the GetSurvey message sent at creation.
    data class State(
        val isLoading: Boolean = true,
        val isErrorVisible: Boolean = false,
        val survey: Survey? = null,
        val items: List<Selectable<SurveyItem>> = listOf()
    )

    sealed class Msg {
        object GetSurvey : Msg()
        data class SetSurvey(val survey: Survey) : Msg()
        object GetSurveyFailure : Msg()
        data class SelectItem(val id: Int) : Msg()
        object SendAnswers : Msg()
        object StopLoading : Msg()
    }

    sealed class Cmd {
        object GetSurvey : Cmd()
        data class SendAnswers(
            val surveyId: Int,
            val items: List<SurveyItem>
        ) : Cmd()
    }

    sealed class News {
        data class Failure(val message: String) : News()
        object AnswersSent : News()
    }
}

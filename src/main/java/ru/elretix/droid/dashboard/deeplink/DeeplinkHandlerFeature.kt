/*
 * Runs a one-shot flow that submits a deeplink's promocode or invitation to the profile repository
 * and shows either the returned message or an error. The initial Init message puts the state into
 * loading and issues the Handle command. The command handler submits the payload, reports applied
 * promos to analytics, and answers with SetReadyMessage or Error. The reducer turns that answer
 * into the final state.
 */
package ru.elretix.droid.dashboard.deeplink

import ru.elretix.droid.shared.entity.DeeplinkHandleEntity
import ru.elretix.droid.shared.repos.ProfileRepository
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class DeeplinkHandlerFeature(
    deeplinkHandleEntity: DeeplinkHandleEntity,
    profileRepository: ProfileRepository,
    analysisEventsController: AnalysisEventsController,
) : ViewModelFeature<DeeplinkHandlerFeature.State, DeeplinkHandlerFeature.Cmd, DeeplinkHandlerFeature.Msg, Any>(
    initialState = State(),
    initialMessages = setOf(Msg.Init),
    reducer = { msg, state ->
        when (msg) {
            // Init clears any earlier error and re-enters loading, so sending it again repeats the
            // submission.
            Msg.Init -> Update(state.copy(isLoading = true, isErrorVisible = false), Cmd.Handle)
            is Msg.SetReadyMessage -> Update(state.copy(isLoading = false, readyMessage = msg.message))
            Msg.Error -> Update(state.copy(isLoading = false, isErrorVisible = true))
        }
    },
    commandHandler = { cmd ->
        when (cmd) {
            Cmd.Handle -> {
                // Any exception thrown by the submission or the analytics call is caught here and
                // ends in Msg.Error.
                val result = runCatching {
                    val response = when (deeplinkHandleEntity) {
                        is DeeplinkHandleEntity.Promocode -> profileRepository.submitPromo(deeplinkHandleEntity.code)
                        is DeeplinkHandleEntity.Invitation -> profileRepository.submitInvitation(deeplinkHandleEntity.id)
                    }

                    // Only applied promocodes are reported to analytics.
                    when (deeplinkHandleEntity) {
                        is DeeplinkHandleEntity.Promocode -> analysisEventsController.applyPromo()
                        is DeeplinkHandleEntity.Invitation -> Unit
                    }

                    // A null message becomes an empty string, so a successful submission always
                    // sets a non-null readyMessage.
                    response.message.orEmpty()
                }

                if (result.isSuccess) {
                    // getOrThrow cannot throw here because success was checked above.
                    SideEffect(Msg.SetReadyMessage(result.getOrThrow()))
                } else {
                    SideEffect(Msg.Error)
                }
            }
        }
    },
) {
    // The defaults already show loading, so the first frame matches the state Init produces.
    data class State(
        val isLoading: Boolean = true,
        val readyMessage: String? = null,
        val isErrorVisible: Boolean = false,
    )

    sealed class Msg {
        object Init : Msg()
        object Error : Msg()
        data class SetReadyMessage(val message: String) : Msg()
    }

    sealed class Cmd {
        object Handle : Cmd()
    }
}

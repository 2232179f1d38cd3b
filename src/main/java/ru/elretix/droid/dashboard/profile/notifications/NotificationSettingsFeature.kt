/*
 * Runs the notification settings screen as an ELM-style feature: the reducer maps each Msg to a
 * new State and optionally a Cmd, and the command handler calls ProfileRepository and returns a
 * follow-up Msg, plus a News event when a save fails. Msg.GetConfig is the only entry in the set
 * passed to the base class alongside the initial State. State holds two copies of the settings:
 * remoteConfig is the last config the server returned, and config is the edited copy the reducer
 * updates as soon as a save starts.
 */
package ru.elretix.droid.dashboard.profile.notifications

import ru.elretix.droid.shared.entity.UserConfig
import ru.elretix.droid.shared.repos.ProfileRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class NotificationSettingsFeature(
    profileRepository: ProfileRepository,
    errorHandler: ErrorHandler
) : ViewModelFeature<NotificationSettingsFeature.State, NotificationSettingsFeature.Cmd, NotificationSettingsFeature.Msg, NotificationSettingsFeature.News>(
    State(),
    setOf(
        Msg.GetConfig
    ),
    { msg, state ->
        when (msg) {
            is Msg.GetConfig -> Update(
                state.copy(isLoading = true, isErrorVisible = false),
                Cmd.GetConfig
            )
            is Msg.GetConfigFailure -> Update(state.copy(
                isLoading = false,
                isErrorVisible = true
            ))
            is Msg.SetConfig -> Update(state.copy(
                isLoading = false,
                remoteConfig = msg.config,
                config = msg.config
            ))
            is Msg.SaveChanges -> Update(
                state.copy(
                    config = state.config?.copy(
                        pushes_system_enable = msg.pushSystem,
                        pushes_groups_enable = msg.pushGroups,
                        pushes_promo_enable = msg.pushPromo,
                        email_system_enable = msg.emailSystem,
                        email_groups_enable = msg.emailGroups,
                        email_promo_enable = msg.emailPromo
                    ),
                    isLoading = true
                ),
                Cmd.SaveChanges(
                    pushSystem = msg.pushSystem,
                    pushGroups = msg.pushGroups,
                    pushPromo = msg.pushPromo,
                    emailSystem = msg.emailSystem,
                    emailGroups = msg.emailGroups,
                    emailPromo = msg.emailPromo
                )
            )
            // Roll back to the last config received from the server
            is Msg.SaveFailure -> Update(state.copy(
                isLoading = false,
                config = state.remoteConfig
            ))

        }
    },
    { cmd ->
        when (cmd) {
            is Cmd.GetConfig -> try {
                // On success, SetConfig writes the result into both remoteConfig and config. Any
                // Throwable becomes GetConfigFailure, which clears loading and sets the error
                // flag.
                SideEffect(Msg.SetConfig(profileRepository.getConfig()))
            } catch (t: Throwable) {
                SideEffect(Msg.GetConfigFailure)
            }
            is Cmd.SaveChanges -> try {
                // The config returned by the update call replaces both copies, so after a
                // successful save config and remoteConfig are equal again.
                SideEffect(Msg.SetConfig(profileRepository.updateNotificationsConfig(
                    pushSystem = cmd.pushSystem,
                    pushGroups = cmd.pushGroups,
                    pushPromo = cmd.pushPromo,
                    emailSystem = cmd.emailSystem,
                    emailGroups = cmd.emailGroups,
                    emailPromo = cmd.emailPromo
                )))
            } catch (t: Throwable) {
                // Msg.SaveFailure makes the reducer revert config to remoteConfig. The News value
                // carries the text that errorHandler produces from the exception.
                SideEffect(Msg.SaveFailure, News.SaveFailure(errorHandler.proceed(t)))
            }
        }
    }
) {
    // isLoading starts true, so the screen opens in its loading state. Both configs stay null
    // until the first SetConfig arrives.
    data class State(
        val isLoading: Boolean = true,
        val isErrorVisible: Boolean = false,
        val remoteConfig: UserConfig? = null,
        val config: UserConfig? = null
    )

    sealed class Cmd {
        object GetConfig : Cmd()
        data class SaveChanges(
            val pushSystem: Boolean,
            val pushGroups: Boolean,
            val pushPromo: Boolean,
            val emailSystem: Boolean,
            val emailGroups: Boolean,
            val emailPromo: Boolean
        ) : Cmd()
    }

    sealed class Msg {
        object GetConfig : Msg()
        data class SetConfig(val config: UserConfig) : Msg()
        object GetConfigFailure : Msg()

        /**
         * Carries all six flags rather than only the one that changed. If config is still null,
         * the reducer's safe call leaves it null but still issues Cmd.SaveChanges.
         */
        data class SaveChanges(
            val pushSystem: Boolean,
            val pushGroups: Boolean,
            val pushPromo: Boolean,
            val emailSystem: Boolean,
            val emailGroups: Boolean,
            val emailPromo: Boolean
        ) : Msg()
        object SaveFailure : Msg()
    }

    sealed class News {
        data class SaveFailure(val message: String) : News()
    }

}

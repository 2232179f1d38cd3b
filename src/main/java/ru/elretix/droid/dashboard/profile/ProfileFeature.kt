/*
 * Drives a profile screen in an Elm style. The update lambda turns each Msg into a new State and,
 * optionally, a Cmd. The command lambda calls the repository and answers with follow-up Msgs and
 * one-off News. The initial state is read from the repository and prefs, and a set holding
 * Msg.GetProfile is passed with it. Profile loading runs GetProfile, then Cmd.GetProfile, then
 * SetProfile or Error. The invite flow runs OnInviteClick, then Cmd.GetInvitationLink, then
 * StopLoading plus ShareInviteLink or Failure.
 */
package ru.elretix.droid.dashboard.profile

import ru.elretix.droid.shared.entity.Profile
import ru.elretix.droid.shared.repos.ProfileRepository
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class ProfileFeature(
    profileRepository: ProfileRepository,
    errorHandler: ErrorHandler,
    prefs: Prefs,
) : ViewModelFeature<ProfileFeature.State,
    ProfileFeature.Cmd,
    ProfileFeature.Msg,
    ProfileFeature.News>(
    State(
        isLoggedIn = profileRepository.isLoggedIn(),
        isSubscriptionExists = prefs.isUnlimitedSubscriptionActive,
        email = profileRepository.email()
    ),
    mutableSetOf(Msg.GetProfile),
    { msg, state ->
        when (msg) {
            is Msg.GetProfile -> {
                // The loading flag is raised only while no profile is stored. For example, with
                // profile null, isLoading becomes true; after SetProfile(p) it is false, and a
                // later GetProfile keeps it false so the existing content stays shown.
                val isFirstProfileLoad = state.profile == null
                state.copy(
                    isLoggedIn = profileRepository.isLoggedIn(),
                    email = profileRepository.email(),
                    isSubscriptionExists = prefs.isUnlimitedSubscriptionActive,
                    isError = false,
                    isLoading = isFirstProfileLoad
                ).run {
                    // Logged out: run yields null, so the fallback below refreshes only the
                    // login flag, email and subscription flag and leaves isError and isLoading
                    // unchanged, with no command issued.
                    if (isLoggedIn) Update(this, Cmd.GetProfile)
                    else null
                }
                    ?: Update(state.copy(isLoggedIn = false, email = profileRepository.email(), isSubscriptionExists = prefs.isUnlimitedSubscriptionActive))
            }

            is Msg.StopLoading -> Update(state.copy(isLoading = false))

            is Msg.SetProfile -> msg.profile.let { profile ->
                Update(state.copy(profile = profile, isLoading = false))
            }

            is Msg.Error -> Update(state.copy(isError = true, isLoading = false))
            // The flag set here is cleared only by StopLoading, which the GetInvitationLink branch
            // sends on success and on failure alike.
            Msg.OnInviteClick -> Update(
                state.copy(isLoading = true),
                cmd = Cmd.GetInvitationLink
            )
        }
    },
    { cmd ->
        when (cmd) {
            // Any Throwable from getProfile becomes Msg.Error, which sets isError and clears
            // isLoading; the exception itself is not kept.
            Cmd.GetProfile -> try {
                SideEffect(Msg.SetProfile(profileRepository.getProfile()))
            } catch (e: Throwable) {
                SideEffect(Msg.Error)
            }

            // A failure is turned into text by errorHandler.proceed and reported as News.Failure,
            // not as a State change.
            Cmd.GetInvitationLink -> try {
                SideEffect(
                    Msg.StopLoading,
                    News.ShareInviteLink(profileRepository.getInvitationLink())
                )
            } catch (t: Throwable) {
                SideEffect(
                    Msg.StopLoading,
                    News.Failure(errorHandler.proceed(t))
                )
            }
        }
    }
) {
    // isLoggedIn and email are read at construction and again on every GetProfile.
    data class State(
        val profile: Profile? = null,
        val isLoggedIn: Boolean,
        val isSubscriptionExists: Boolean,
        val email: String?,
        val isError: Boolean = false,
        val isLoading: Boolean = false
    )

    sealed class Cmd {
        object GetProfile : Cmd()
        object GetInvitationLink : Cmd()
    }

    sealed class Msg {
        object StopLoading : Msg()
        object GetProfile : Msg()
        /**
         * A null profile is stored as is, so the next GetProfile sees profile == null and sets
         * isLoading again.
         */
        data class SetProfile(val profile: Profile?) : Msg()
        object Error : Msg()
        object OnInviteClick : Msg()
    }

    // One-off events delivered with a SideEffect instead of being held in State.
    sealed class News {
        data class Message(val message: String) : News()
        data class Failure(val message: String) : News()
        data class ShareInviteLink(val link: String) : News()
    }
}

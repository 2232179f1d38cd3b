/*
 * Runs the edit-profile screen as a message loop: the first lambda maps each Msg and the current
 * State to a new State plus an optional Cmd, and the second executes that Cmd against the
 * repositories and answers with a SideEffect carrying a follow-up Msg and optionally a News event.
 * The feature starts from State() with Msg.GetProfile supplied up front, so a fetch begins
 * immediately. Loading the profile goes GetProfile, Cmd.GetProfile, then SetProfile or
 * GetProfileError. An avatar upload ends in a profile reload on success, and edits end in
 * StopLoading plus a News result.
 */
package ru.elretix.droid.dashboard.profile.edit_profile

import android.net.Uri
import ru.elretix.droid.shared.entity.Profile
import ru.elretix.droid.shared.repos.MediaRepository
import ru.elretix.droid.shared.repos.ProfileRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class EditProfileFeature(
        mediaRepository: MediaRepository,
        profileRepository: ProfileRepository,
        errorHandler: ErrorHandler
) :
        ViewModelFeature<EditProfileFeature.State, EditProfileFeature.Cmd, EditProfileFeature.Msg, EditProfileFeature.News>(
                State(),
                setOf(Msg.GetProfile),
                { msg, state ->
                    when (msg) {
                        is Msg.UploadAvatar -> Update(
                                state.copy(isAvatarLoading = true),
                                Cmd.UploadAvatar(msg.uri)
                        )
                        // Reached only when an upload fails; after a successful upload the flag is
                        // cleared by SetProfile once the profile has been refetched.
                        Msg.StopAvatarLoading -> Update(state.copy(isAvatarLoading = false))
                        is Msg.EditAccount -> Update(
                                state.copy(isLoading = true),
                                Cmd.EditAccount(msg.name, msg.surname, msg.birthday)
                        )
                        // Also dispatched after a successful avatar upload, so isLoading turns on
                        // during that refetch as well.
                        Msg.GetProfile -> Update(state.copy(isLoading = true), Cmd.GetProfile)
                        is Msg.SetProfile ->
                            Update(
                                    state.copy(isLoading = false, profile = msg.profile,
                                            isAvatarLoading = false)
                            )
                        Msg.StopLoading -> Update(state.copy(isLoading = false))
                        // A load failure produces no News; the error is shown only through
                        // isErrorVisible.
                        Msg.GetProfileError ->
                            Update(state.copy(isLoading = false, isErrorVisible = true))
                    }
                },
                { cmd ->
                    when (cmd) {
                        is Cmd.UploadAvatar -> runCatching {
                            val response = mediaRepository.uploadAvatarAsync(cmd.uri)
                            // check throws IllegalStateException when isOk is false, so a non-ok
                            // response takes the same onFailure path as a thrown exception.
                            check(response.isOk)
                        }.fold(
                                onSuccess = {
                                    SideEffect(Msg.GetProfile)
                                },
                                onFailure = {
                                    SideEffect(Msg.StopAvatarLoading,
                                            News.Failure(errorHandler.proceed(it)))
                                }
                        )

                        is Cmd.EditAccount -> runCatching {
                            // The returned value is ignored; any call that does not throw counts
                            // as success, and the profile is not refetched afterwards.
                            profileRepository.editProfile(cmd.name, cmd.surname, cmd.birthday)
                        }.fold(
                                onSuccess = {
                                    SideEffect(Msg.StopLoading, News.EditedSuccessfully)
                                },
                                onFailure = {
                                    SideEffect(Msg.StopLoading, News.Failure(errorHandler.proceed(it)))
                                }
                        )
                        // On failure the throwable is dropped rather than passed to errorHandler,
                        // so no message text reaches the view.
                        Cmd.GetProfile -> runCatching {
                            profileRepository.getProfile()
                        }.fold(
                                onSuccess = { profile -> SideEffect(Msg.SetProfile(profile)) },
                                onFailure = { SideEffect(Msg.GetProfileError) }
                        )
                    }
                }
        ) {

    // isLoading defaults to true so the first render already shows loading while the initial
    // GetProfile is in flight.
    data class State(
            val isLoading: Boolean = true,
            val profile: Profile? = null,
            val isAvatarLoading: Boolean = false,
            val isErrorVisible: Boolean = false
    )

    sealed class Cmd {
        data class UploadAvatar(val uri: Uri) : Cmd()
        data class EditAccount(val name: String, val surname: String, val birthday: String) : Cmd()
        object GetProfile : Cmd()
    }

    sealed class Msg {
        object GetProfile : Msg()
        object StopLoading : Msg()
        /**
         * The profile is nullable, so a fetch returning null clears loading and leaves profile
         * null.
         */
        data class SetProfile(val profile: Profile?) : Msg()
        object GetProfileError : Msg()
        data class UploadAvatar(val uri: Uri) : Msg()
        object StopAvatarLoading : Msg()
        data class EditAccount(val name: String, val surname: String, val birthday: String) : Msg()
    }

    // One-off events for the view, emitted only by the command handler alongside a follow-up Msg.
    sealed class News {
        data class Failure(val message: String) : News()
        object EditedSuccessfully : News()
    }
}

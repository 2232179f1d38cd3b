/*
 * Shows the user's profile tab. It draws the State that ProfileFeature emits, and turns button
 * taps either into Msg values sent to the feature or into router navigation. The profile is
 * requested again on every resume, and the error view's refresh sends the same message.
 * renderState sets the logged-in or auth-header layout and the loading and error views on every
 * state, but redraws the avatar, names and id only when the profile changes. One-off News values
 * become messages or a share sheet.
 */
package ru.elretix.droid.dashboard.profile

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.bumptech.glide.request.RequestOptions
import com.github.terrakok.cicerone.Router
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentProfileBinding
import ru.elretix.droid.dashboard.profile.ProfileFeature.Msg
import ru.elretix.droid.dashboard.profile.ProfileFeature.News
import ru.elretix.droid.dashboard.profile.ProfileFeature.State
import ru.elretix.droid.dashboard.profile.promocode.PromocodeDialogFragment
import ru.elretix.droid.shared.ui.base.tabs.ElmTabFragment
import ru.elretix.droid.shared.utils.load
import ru.elretix.droid.shared.utils.shareText
import ru.elretix.droid.shared.utils.delegates.viewBinding

class ProfileTabFragment :
    ElmTabFragment<State, News>(R.layout.fragment_profile) {

    private val viewBinding by viewBinding(FragmentProfileBinding::bind)
    /**
     * Resolved lazily through Koin on first access, so the first read from a lifecycle callback or
     * renderState creates it.
     */
    override val viewModelFeature: ProfileFeature by lazy {
        getViewModel<ProfileFeature>()
    }
    private val router by inject<Router>()

    override fun onResume() {
        super.onResume()
        // Sent on every resume, not only on creation, so the profile is fetched again each time
        // the fragment returns to the foreground.
        viewModelFeature.accept(Msg.GetProfile)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        viewBinding.stateError.setOnRefreshListener { viewModelFeature.accept(Msg.GetProfile) }
        viewBinding.btnInvite.setOnClickListener {
            viewModelFeature.accept(Msg.OnInviteClick)
        }
        viewBinding.btnAbonement.setOnClickListener {
            router.navigateTo(screens.subscription())
        }
        viewBinding.btnSub.setOnClickListener {
            // Reads the feature's current state at click time. With a subscription, the
            // unlimited-subscription screen opens in this fragment's childFragmentManager; without
            // one, the router navigates to the unlimitedSubscription screen instead.
            if (viewModelFeature.getState().value.isSubscriptionExists) {
                screens.openUnlimitedSub(fragmentManager = childFragmentManager)
            } else {
                router.navigateTo(screens.unlimitedSubscription())
            }
        }

        viewBinding.btnBookmarks.setOnClickListener {
            router.navigateTo(screens.bookmarks())
        }

        viewBinding.btnSubscriptions.setOnClickListener {
            router.navigateTo(screens.follows())
        }

        viewBinding.btnBenefits.setOnClickListener {
            router.navigateTo(screens.benefits())
        }

        viewBinding.btnPromocode.setOnClickListener {
            onPromocodeClick()
        }

        viewBinding.btnNews.setOnClickListener {
            router.navigateTo(screens.news())
        }
        viewBinding.btnReviews.setOnClickListener {
            router.navigateTo(screens.allReviews())
        }

        viewBinding.btnStats.setOnClickListener {
            router.navigateTo(screens.statistic())
        }
        viewBinding.btnSettings.setOnClickListener {
            router.navigateTo(screens.settings())
        }
        viewBinding.btnChangeName.setOnClickListener {
            // The name button and the avatar both open the same edit-profile screen.
            toProfileEdit()
        }
        viewBinding.ivAvatar.setOnClickListener {
            toProfileEdit()
        }

        viewBinding.btnLoginOrRegister.setOnClickListener {
            router.navigateTo(screens.auth())
        }
    }

    private fun onPromocodeClick() {
        // Uses the child fragment manager with no tag, so the dialog belongs to this fragment.
        PromocodeDialogFragment()
            .show(childFragmentManager, null)
    }

    private fun toProfileEdit() {
        router.navigateTo(screens.editProfile())
    }

    override fun renderState(state: State) {

        // Chooses between two layouts: a logged-in user sees account info and the invite card, and
        // a guest sees only the auth header.
        setViewsVisibility(state.isLoggedIn)

        viewBinding.viewLoading.isVisible = state.isLoading
        viewBinding.stateError.isVisible = state.isError
        viewBinding.tvEmail.text = state.email

        viewBinding.clAccountInfo.isVisible = state.isLoggedIn
        // Runs only when the profile field differs from the previous state. A null profile skips
        // the block and leaves the last drawn values in place.
        diffState(state) {
            ifChanged(State::profile) {
                it?.let { profile ->
                    viewBinding.ivAvatar.load(
                        link = profile.pictures?.original,
                        placeholder = R.drawable.ic_user,
                        error = R.drawable.ic_user,
                        requestOptions = RequestOptions().circleCrop()
                    )
                    // Both fields must be null or blank for the prompt texts. For example, name "
                    // " with surname null shows the prompt, while name null with surname "Ivanov"
                    // takes the else branch.
                    if (profile.name.isNullOrBlank() && profile.surname.isNullOrBlank()) {
                        viewBinding.tvName.text = getString(R.string.how_to_you)
                        viewBinding.tvLastName.text = getString(R.string.address_verb)
                        viewBinding.btnChangeName.text = getString(R.string.add_name)
                        // The plus icon is set here and cleared in the else branch, so moving from
                        // an empty name to a filled one does not keep the icon.
                        viewBinding.btnChangeName.icon =
                            ContextCompat.getDrawable(requireContext(), R.drawable.ic_plus)
                    } else {
                        // A blank or missing first name falls back to the generic name string. In
                        // the example above, the labels read that string and "Ivanov".
                        viewBinding.tvName.text =
                            (profile.name ?: "").ifBlank { getString(R.string.name) }
                        viewBinding.tvLastName.text = profile.surname ?: ""
                        viewBinding.btnChangeName.text = getString(R.string.change_name)
                        viewBinding.btnChangeName.icon = null
                    }
                    viewBinding.tvId.text = getString(R.string.profile_id, profile.id)
                }
            }
        }
    }

    private fun setViewsVisibility(isLoggedIn: Boolean) {
        viewBinding.clAccountInfo.isVisible = isLoggedIn
        viewBinding.llAuthHeader.isVisible = !isLoggedIn
        viewBinding.cvInviteFriend.isVisible = isLoggedIn
    }

    override fun handleNews(news: News) {
        // Failure and Message are shown the same way. ShareInviteLink hands the link to shareText
        // with the hosting activity.
        when (news) {
            is News.Failure -> showMessage(news.message)
            is News.Message -> showMessage(news.message)
            is News.ShareInviteLink -> shareText(requireActivity(), news.link)
        }
    }
}

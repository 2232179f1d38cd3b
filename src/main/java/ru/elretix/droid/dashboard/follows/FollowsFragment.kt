/*
 * Displays a list of follows whose rows and empty, error and loading views are driven by
 * FollowsFeature state through renderState. User actions travel the other way as Msg values passed
 * to viewModelFeature.accept, such as tab selection or unsubscribing from a row. One-off News
 * failures are shown as messages, and row clicks and back presses go through the injected Cicerone
 * router. The setup in onViewCreated runs after the superclass call, so each init step works on
 * the already created view.
 */
package ru.elretix.droid.dashboard.follows

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.github.terrakok.cicerone.Router
import com.google.android.material.tabs.TabLayout
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import com.rerekt.rekukler.dsl.dividerItemDecoration
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentFollowsBinding
import ru.elretix.droid.dashboard.follows.FollowsFeature.Msg
import ru.elretix.droid.dashboard.follows.FollowsFeature.News
import ru.elretix.droid.dashboard.follows.FollowsFeature.State
import ru.elretix.droid.shared.entity.Follow
import ru.elretix.droid.shared.list_delegates.follow
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.getDp

class FollowsFragment : ElmFragment<FollowsFeature.State, FollowsFeature.News>(R.layout.fragment_follows) {

    override val viewModelFeature by viewModel<FollowsFeature>()

    private val router by inject<Router>()
    private val viewBinding by viewBinding(FragmentFollowsBinding::bind)
    /**
     * Built lazily on first use by initRecyclers; each follow row opens its target on click and
     * sends Msg.Unsubscribe with that follow through its second callback.
     */
    private val followsAdapter by lazy {
        MultiBindingAdapter(
            follow(
                ::onFollowClick,
                { viewModelFeature.accept(Msg.Unsubscribe(it)) }
            )
        )
    }

    private fun onFollowClick(follow: Follow) {
        // Only the target types "Group" and "Author" navigate; any other value leaves the click
        // without effect.
        when (follow.getTargetType()) {
            "Group" -> router.navigateTo(screens.group(follow.getTargetId()))
            "Author" -> router.navigateTo(screens.author(follow.getTargetId()))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
        initRecyclers()
        initTabLayout()
    }

    private fun initTabLayout() {
        viewBinding.tlFollows.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab is ignored, and reselecting the current tab sends nothing, so the
                // feature only hears about changes of position.
                tab?.position?.let { viewModelFeature.accept(Msg.SetTabPosition(it)) }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) = Unit

            override fun onTabReselected(tab: TabLayout.Tab?) = Unit

        })
    }

    private fun initRecyclers() {
        viewBinding.rvFollows.configure(followsAdapter) {
            dividerItemDecoration(13.getDp())
        }
    }

    private fun setOnClickListeners() {
        viewBinding.toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun renderState(state: State) {
        with(viewBinding) {
            tvEmpty.isVisible = state.isEmpty
            stateError.isVisible = state.isErrorVisible
            viewLoading.isVisible = state.isLoading
            // The whole list is replaced with the state's uiList on every render.
            followsAdapter.setItems(state.uiList)
        }
    }

    override fun handleNews(news: News) {
        when (news) {
            is News.Failure -> showMessage(news.message)
        }
    }

    /**
     * The toolbar navigation icon calls this as well, so both ways of going back leave the screen
     * through the router.
     */
    override fun onBackPressed() {
        router.exit()
    }
}

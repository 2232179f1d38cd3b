/*
 * Shows a splash screen that sends Init to its feature on every resume and on pull-to-refresh of
 * the error view, then renders the state that comes back. When the state asks for navigation, it
 * makes the dashboard the new root screen and then asks the host activity to check its intent. A
 * RestartApp news makes the host activity restart.
 */
package ru.elretix.droid.splash

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelStoreOwner
import com.github.terrakok.cicerone.Router
import org.koin.android.ext.android.getDefaultScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.elretix.droid.R
import ru.elretix.droid.databinding.FragmentSplashBinding
import ru.elretix.droid.shared.listeners.CheckIntentListener
import ru.elretix.droid.shared.ui.base.activity.BaseActivity
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.ui.base.tabs.WithoutPlayer
import ru.elretix.droid.shared.utils.delegates.viewBinding

class SplashFragment : ElmFragment<SplashFeature.State, SplashFeature.News>(R.layout.fragment_splash), WithoutPlayer {

    override val viewModelFeature: SplashFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        (this as ViewModelStoreOwner).getViewModel(clazz = SplashFeature::class)
    }
    /**
     * The Router is taken from the default Koin scope on first use, not at construction.
     */
    private val router: Router by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getDefaultScope().get<Router>() }

    private val viewBinding by viewBinding(FragmentSplashBinding::bind)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        viewBinding.stateError.setOnRefreshListener { viewModelFeature.accept(SplashFeature.Msg.Init) }
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, coming back to the screen runs the check again.
        viewModelFeature.accept(SplashFeature.Msg.Init)
    }

    override fun renderState(state: SplashFeature.State) {

        val errorView = viewBinding.stateError
        errorView.isVisible = state.isErrorVisible

        if (state.needToNavigate) {
            // newRootScreen clears the back stack, so pressing back does not return to the splash
            // screen.
            router.newRootScreen(screens.dashboard())
            // Any exception is ignored here, including the failed cast when the host activity does
            // not implement CheckIntentListener.
            runCatching { (activity as CheckIntentListener).checkIntent() }
        }
    }

    override fun handleNews(news: SplashFeature.News) {
        when (news) {
            is SplashFeature.News.RestartApp -> (requireActivity() as BaseActivity).restartWithExit()
        }
    }
}

/*
 * Runs an automatic sign-in screen for a token handed in through the fragment arguments. create
 * stores the token in a bundle, and the token delegate reads it back. The feature gets the token
 * from Koin as a parameter. A refresh on the error view sends Auth to the feature again. Each
 * rendered state shows or hides the error view, and a successful state sends the router to the
 * dashboard screen.
 */
package ru.elretix.droid.auto_auth

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.github.terrakok.cicerone.Router
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.R
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.databinding.FragmentAutoAuthBinding

class AutoAuthFragment :
    ElmFragment<AutoAuthFeature.State, Any>(
        R.layout.fragment_auto_auth
    ) {

    companion object {
        private const val ARG_TOKEN = "arg_token"

        fun create(token: String) = AutoAuthFragment().apply {
            arguments = bundleOf(ARG_TOKEN to token)
        }
    }

    // Reads the token from the fragment arguments; it must be present and be a String
    private val token: String by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_TOKEN)
        if (value != null && value !is String) {
            throw ClassCastException("Property $ARG_TOKEN has different class type")
        }
        value as String
    }

    private val viewBinding: FragmentAutoAuthBinding by viewBinding(FragmentAutoAuthBinding::bind)

    private val router: Router by inject()

    override val viewModelFeature: AutoAuthFeature
            by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The lazy block delays reading the token until the feature is first used, when the
        // arguments from create are already set.
        getViewModel<AutoAuthFeature> { parametersOf(token) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Retry works by sending Auth again; the result comes back through renderState.
        viewBinding.stateError.setOnRefreshListener {
            viewModelFeature.accept(AutoAuthFeature.Msg.Auth)
        }
    }

    /**
     * Navigation runs on every rendered state whose isSuccess is true.
     */
    override fun renderState(state: AutoAuthFeature.State) {
        with(viewBinding) {
            stateError.isVisible = state.isError
        }

        if (state.isSuccess) {
            router.navigateTo(screens.dashboard())
        }
    }

    /**
     * This feature's news is ignored.
     */
    override fun handleNews(news: Any) {}
}

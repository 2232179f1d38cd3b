/*
 * Shows a full-screen bottom sheet for handling a deeplink that can't be swiped away or cancelled.
 * The entity comes from the fragment arguments and is passed to the Koin-provided feature as a
 * constructor parameter. The feature's state toggles a loading card and an error block. A non-null
 * ready message shows a message and then closes the sheet after two seconds.
 */
package ru.elretix.droid.dashboard.deeplink

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentDeeplinkHandlerBinding
import ru.elretix.droid.shared.entity.DeeplinkHandleEntity
import ru.elretix.droid.shared.ui.base.fragments.ElmBottomFragment
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding

class DeeplinkHandlerBottomFragment : ElmBottomFragment<DeeplinkHandlerFeature.State, Any>() {

    override val fullscreen = true
    override val cancelable = false
    override val hideable = false
    override val layoutRes = R.layout.fragment_deeplink_handler

    /**
     * Built lazily on first access, so the arguments must already hold the entity by then;
     * create() puts it there.
     */
    override val viewModelFeature: DeeplinkHandlerFeature by lazy {
        getViewModel {
            parametersOf(deeplinkHandleEntity)
        }
    }

    /**
     * A missing argument yields null, which then fails at the cast below; any other type fails
     * with the explicit ClassCastException.
     */
    private val deeplinkHandleEntity: DeeplinkHandleEntity by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_ENTITY)
        if (value != null && value !is DeeplinkHandleEntity) {
            throw ClassCastException("Property $ARG_ENTITY has different class type")
        }
        value as DeeplinkHandleEntity
    }

    private val viewBinding: FragmentDeeplinkHandlerBinding by viewBinding(
        FragmentDeeplinkHandlerBinding::bind
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.apply {
            btnRefresh.setOnClickListener {
                // Re-sends Init so the feature starts handling the deeplink again, for example
                // after an error.
                viewModelFeature.accept(DeeplinkHandlerFeature.Msg.Init)
            }
            btnClose.setOnClickListener {
                dismiss()
            }
        }
    }

    override fun renderState(state: DeeplinkHandlerFeature.State) {
        viewBinding.apply {
            cvLoading.isVisible = state.isLoading
            llError.isVisible = state.isErrorVisible
        }
        // The message is acted on only when it changes, so repeated renders of one state don't
        // show it or schedule dismissal twice; null is ignored.
        diffState(state) {
            ifChanged(DeeplinkHandlerFeature.State::readyMessage) { readyMessage ->
                readyMessage?.let { onReady(it) }
            }
        }
    }

    private fun onReady(message: String) {
        showMessage(message)
        // Tied to the fragment lifecycle, so the 2000 ms delayed dismiss is cancelled if the
        // fragment is destroyed first.
        lifecycleScope.launch {
            delay(TimeUnit.SECONDS.toMillis(2))
            dismiss()
        }
    }

    override fun handleNews(news: Any) {
    }

    companion object {

        private const val ARG_ENTITY = "arg_entity"

        /**
         * Stores the entity in arguments, which persist across fragment recreation.
         */
        fun create(deeplinkHandleEntity: DeeplinkHandleEntity): DeeplinkHandlerBottomFragment {
            return DeeplinkHandlerBottomFragment().apply {
                arguments = bundleOf(
                    ARG_ENTITY to deeplinkHandleEntity
                )
            }
        }

    }

}

/*
 * Promo code dialog that calls ProfileRepository directly from the fragment's lifecycleScope
 * rather than through a feature. The button is locked for the duration of the request. The
 * analytics event fires only when the code is accepted.
 */
package ru.elretix.droid.dashboard.profile.promocode

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.LayoutPromocodeBinding
import ru.elretix.droid.shared.repos.ProfileRepository
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.fragments.BaseDialogFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding

/**
 * Sends the entered promo code; the server's answer, or its error, is shown on the parent screen.
 * The dialog closes only when the code is accepted.
 */
class PromocodeDialogFragment : BaseDialogFragment(R.layout.layout_promocode) {

    private val profileRepository: ProfileRepository by inject()
    private val errorHandler: ErrorHandler by inject()
    private val analysisEventsController: AnalysisEventsController by inject()
    private val viewBinding by viewBinding(LayoutPromocodeBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.btnActivate.setOnClickListener {
            // Text is trimmed and null becomes empty, so a blank or whitespace-only entry sends
            // nothing. For example, "  ABC " is sent as "ABC".
            val code = viewBinding.etPromocode.text?.toString()?.trim().orEmpty()
            if (code.isNotEmpty()) activate(code)
        }
    }

    private fun activate(code: String) = lifecycleScope.launch {
        // Disabling the button first stops a second tap from starting a parallel request.
        viewBinding.btnActivate.isEnabled = false
        runCatching { profileRepository.submitPromo(code) }
            .onSuccess {
                analysisEventsController.applyPromo()
                // The server's message is preferred; when it is null, the generic success text is
                // shown.
                showMessage(it.message ?: getString(R.string.success))
                dismiss()
            }
            .onFailure {
                // runCatching also catches the coroutine's cancellation. Rethrowing it lets the
                // cancellation finish normally instead of being shown as an error.
                if (it is CancellationException) throw it
                showMessage(errorHandler.proceed(it))
                // The button is re-enabled only on failure, so the user can retry. On success the
                // dialog is dismissed instead.
                viewBinding.btnActivate.isEnabled = true
            }
    }
}

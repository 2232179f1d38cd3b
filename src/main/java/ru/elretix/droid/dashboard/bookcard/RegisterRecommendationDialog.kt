/*
 * A dialog suggesting registration, with three buttons. Close and negative only dismiss it.
 * Positive logs an analytics event, asks the router for the auth screen, then dismisses. The
 * router, screens and analytics controller are injected lazily through Koin.
 */
package ru.elretix.droid.dashboard.bookcard

import android.os.Bundle
import android.view.View
import com.github.terrakok.cicerone.Router
import org.koin.android.ext.android.inject
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.DialogRegisterRecomendationBinding
import ru.elretix.droid.shared.Screens
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.fragments.BaseDialogFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding

internal class RegisterRecommendationDialog : BaseDialogFragment(R.layout.dialog_register_recomendation) {

    /**
     * Binds the layout passed to the base constructor, so it is only usable once the view exists,
     * which is why listeners are wired in onViewCreated.
     */
    private val viewBinding by viewBinding(DialogRegisterRecomendationBinding::bind)

    private val router: Router by inject()
    private val screens: Screens by inject()
    private val analysisEventsController: AnalysisEventsController by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        with(viewBinding) {
            btnClose.setOnClickListener { dismiss() }

            // The event is recorded before navigation and the dialog closes last, so the auth
            // command is already sent to the router when the dialog goes away.
            btnPositive.setOnClickListener {
                analysisEventsController.registerFromRecommendationClick()
                router.navigateTo(screens.auth())
                dismiss()
            }

            btnNegative.setOnClickListener { dismiss() }
        }
    }
}

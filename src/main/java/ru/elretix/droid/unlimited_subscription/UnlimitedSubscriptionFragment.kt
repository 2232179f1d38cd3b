/*
 * Shows the unlimited subscription offer and runs its purchase flow. An ELM-style feature supplies
 * State, which renderState turns into view visibility, button text and price text, and News
 * failures, which are shown as messages. Buying opens a PurchaseDialogFragment that reports back
 * through onBought, while the instructions sheet calls back onBuyClick or onAlreadyBoughtClick.
 * Navigation goes through the injected Cicerone router.
 */
package ru.elretix.droid.unlimited_subscription

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.github.terrakok.cicerone.Router
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.openHelpEmail
import ru.elretix.droid.shared.utils.purchaseDialog.PurchaseDialogFragment
import ru.elretix.droid.unlimited_subscription.bottom.UnlimitedSubscriptionBoughtBottomFragment
import ru.elretix.droid.unlimited_subscription.databinding.FragmentUnlimitedSubscriptionBinding
import ru.elretix.droid.unlimited_subscription.instructions.InstructionsBottomFragment

class UnlimitedSubscriptionFragment :
    ElmFragment<UnlimitedSubscriptionFeature.State, UnlimitedSubscriptionFeature.News>(
        R.layout.fragment_unlimited_subscription
    ),
    InstructionsBottomFragment.OnInstructionButtonsClickListener,
    PurchaseDialogFragment.Listener {

    private val router: Router by inject()
    override val viewModelFeature: UnlimitedSubscriptionFeature by viewModel()
    private val viewBinding: FragmentUnlimitedSubscriptionBinding by viewBinding(FragmentUnlimitedSubscriptionBinding::bind)
    private val analysisEventsController: AnalysisEventsController by inject()
    private val prefs: Prefs by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
    }

    override fun onResume() {
        super.onResume()
        // Init is sent on every resume, not only on first creation, so the feature loads again
        // each time the screen comes back to the foreground.
        viewModelFeature.accept(UnlimitedSubscriptionFeature.Msg.Init)
    }

    private fun setOnClickListeners() {
        viewBinding.apply {
            btnBack.setOnClickListener { onBackPressed() }
            btnBuy.setOnClickListener { buy() }
            tvServicesError.setOnClickListener { openHelpEmail(prefs.user?.email) }
            btnAlreadyBought.setOnClickListener { onAlreadyBoughtClick() }
            btnHowItWorks.setOnClickListener { openInstructions() }
        }
    }

    /**
     * Passes the buy button's current enabled flag and the price text to the sheet. renderState
     * enables the button only once skuDetails is present.
     */
    private fun openInstructions() {
        InstructionsBottomFragment
            .create(viewBinding.btnBuy.isEnabled, viewBinding.tvPriceText.text.toString())
            .show(childFragmentManager, null)
    }

    /**
     * The analytics event is logged before the dialog opens, so a click counts even if the
     * purchase is later cancelled.
     */
    private fun buy() {
        analysisEventsController.buyUnlimitedSubscriptionClicked()
        PurchaseDialogFragment
            .create(
                PurchaseClient.SKU.UNLIMITED_SUBSCRIPTION.value,
                null,
                Constants.TargetType.Subscription
            )
            .show(childFragmentManager, null)
    }

    override fun renderState(state: UnlimitedSubscriptionFeature.State) {
        viewBinding.apply {
            viewLoading.isVisible = state.isLoading
            stateError.isVisible = state.isErrorVisible
            // Connecting view and buy button split the cases. With skuDetails null and services
            // available, only the connecting view shows. With services unavailable, only the error
            // text shows. With skuDetails set and services available, only the buy button shows.
            viewConnectingToServices.root.isVisible =
                state.skuDetails == null && !state.isServicesUnavailable
            tvServicesError.isVisible = state.isServicesUnavailable
            btnBuy.isVisible = !state.isServicesUnavailable && state.skuDetails != null
            btnHowItWorks.isVisible = state.isTrialAvailable
            tvPriceText.isVisible = state.isTrialAvailable
        }

        state.skuDetails?.let {
            viewBinding.apply {
                // With a trial, the button offers to continue for free. Otherwise the price from
                // skuDetails goes into its label.
                btnBuy.text = if (state.isTrialAvailable) {
                    getString(R.string.continue_free)
                } else {
                    getString(R.string.continue_with, it.price)
                }
                // Replaces the loading flag set above with the feature's current state value
                // instead of the passed state.
                viewLoading.isVisible = viewModelFeature.getState().value.isLoading
                tvPriceText.text = getString(R.string.trial_text, it.price)
                // renderState never sets the button back to disabled.
                btnBuy.isEnabled = true
            }
        }
    }

    override fun handleNews(news: UnlimitedSubscriptionFeature.News) {
        when (news) {
            is UnlimitedSubscriptionFeature.News.Failure -> {

                showMessage(news.message)
            }
        }
    }

    /**
     * The sheet goes to the parent fragment manager because this fragment exits right after. A
     * child-manager sheet would be removed along with it.
     */
    private fun onSubscriptionBought() {
        UnlimitedSubscriptionBoughtBottomFragment()
            .show(parentFragmentManager, null)
        onBackPressed()
    }

    override fun onBackPressed() {
        router.exit()
    }

    override fun onBuyClick() {
        buy()
    }

    /**
     * The sku argument is ignored, so any reported purchase leads to the bought sheet and exit.
     */
    override fun onBought(sku: String) {
        onSubscriptionBought()
    }

    override fun onAlreadyBoughtClick() {
        // exit comes first, so the screen from screens.settings(true) replaces this one rather
        // than stacking on it.
        router.apply {
            exit()
            navigateTo(screens.settings(true))
        }
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle state to be recreated.
         */
        fun create(): UnlimitedSubscriptionFragment {
            return UnlimitedSubscriptionFragment()
        }
    }

}

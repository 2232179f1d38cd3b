/*
 * Runs a purchase for one SKU as a non-cancelable dialog fragment driven by PurchaseDialogFeature,
 * whose news events decide what the screen does next. The factory stores its inputs as arguments;
 * typed delegates read them back, and they are passed as parameters when the view model is first
 * created. On first creation the fragment sends Prepurchase. News can then show a warning window
 * whose negative button sends Buy, launch billing in the activity, show a pending alert, report an
 * error, or report success to the Listener, and most of these paths dismiss the fragment.
 */
package ru.elretix.droid.shared.utils.purchaseDialog

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.entity.Window
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient
import ru.elretix.droid.shared.ui.base.fragments.ElmDialogFragment
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.openLink
import ru.elretix.droid.shared.utils.parents

// Reads a fragment argument, failing if it is stored with another type.
private inline fun <reified T> argument(key: String) = ExtractorDelegate { thisRef: Fragment ->
    val value = thisRef.arguments?.get(key)
    // A null value skips this check, so a missing key reaches the cast below, which succeeds only
    // when T is nullable.
    if (value != null && value !is T) {
        throw ClassCastException("Property $key has different class type")
    }
    value as T
}

class PurchaseDialogFragment :
    ElmDialogFragment<Any, PurchaseDialogFeature.News>(R.layout.fragment_purchase_dialog) {

    companion object {
        private const val ARG_SKU = "arg_sku"
        private const val ARG_BOOK_ID = "arg_book_id"
        private const val ARG_TARGET = "arg_target_type"
        private const val ARG_BOOK_PRICE = "arg_book_price"

        fun create(
            sku: String,
            bookId: Int? = null,
            targetType: Constants.TargetType,
            bookPrice: Float? = null
        ): PurchaseDialogFragment {
            return PurchaseDialogFragment().apply {
                // A null bookId or bookPrice is still stored under its key, so reading it back
                // yields null.
                arguments = bundleOf(
                    ARG_SKU to sku,
                    ARG_BOOK_ID to bookId,
                    ARG_TARGET to targetType,
                    ARG_BOOK_PRICE to bookPrice
                )
            }
        }
    }

    /**
     * Non-null type, so reading this throws if the SKU argument is absent.
     */
    private val sku by argument<String>(ARG_SKU)

    private val bookId by argument<Int?>(ARG_BOOK_ID)

    private val targetType by argument<Constants.TargetType>(ARG_TARGET)

    private val bookPrice by argument<Float?>(ARG_BOOK_PRICE)

    private val listener by parents<Listener>()

    /**
     * Lazy so the arguments are read only on first use, after the factory has set them.
     */
    override val viewModelFeature: PurchaseDialogFeature by lazy {
        getViewModel<PurchaseDialogFeature>{ parametersOf(sku, bookId, targetType, bookPrice) }
    }

    override fun renderState(state: Any) = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps cannot close this fragment; only the news handlers and
        // alert callbacks below dismiss it.
        isCancelable = false

        // A saved state means the fragment is being recreated, so Prepurchase is sent only once
        // per purchase.
        if (savedInstanceState == null) {
            viewModelFeature.accept(PurchaseDialogFeature.Msg.Prepurchase)
        }
    }

    override fun handleNews(news: PurchaseDialogFeature.News) {
        when (news) {
            is PurchaseDialogFeature.News.BillingThrowable -> {
                handleBillingThrowable(news.throwable)
                dismissAllowingStateLoss()
            }
            PurchaseDialogFeature.News.Bought -> {
                listener.onBought(sku)
                dismissAllowingStateLoss()
            }
            is PurchaseDialogFeature.News.LaunchBilling -> {
                // The fragment stays open while billing runs, until a later news event dismisses
                // it.
                news.paymentFlowLauncher(requireActivity())
            }
            PurchaseDialogFeature.News.ShowPendingAlert -> {
                showPendingAlert()
                dismissAllowingStateLoss()
            }
            is PurchaseDialogFeature.News.ShowPrepurchaseWindow -> {
                showPrepurchaseDialog(news.window)
            }
        }
    }

    private fun showPrepurchaseDialog(window: Window) {
        // Opening the link or cancelling the alert dismisses this fragment, while the negative
        // button keeps it open and sends Buy.
        MaterialAlertDialogBuilder(requireParentFragment().requireContext())
            .setTitle(R.string.warning)
            .setMessage(window.description)
            .setPositiveButton(window.buttonText) { _, _ ->
                openLink(requireActivity(), window.buttonLink)
                dismissAllowingStateLoss()
            }.setOnCancelListener {
                dismissAllowingStateLoss()
            }.setNegativeButton(R.string.continue_in_app) { _, _ ->
                viewModelFeature.accept(PurchaseDialogFeature.Msg.Buy)
            }.show()
    }

    private fun showPendingAlert() {
        MaterialAlertDialogBuilder(requireParentFragment().requireContext())
            .setTitle(R.string.warning)
            .setMessage(getString(R.string.pending_purchase_message))
            .setPositiveButton(R.string.ok) { _, _ ->

            }.setOnCancelListener {
                dismissAllowingStateLoss()
            }.setOnDismissListener {
                dismissAllowingStateLoss()
            }.show()
    }

    private fun handleBillingThrowable(throwable: Throwable) {
        // A user cancellation maps to null, so no message is shown; for example
        // UserCanceledThrowable reaches the let below with null and is skipped.
        val message: Int? = when (throwable) {
            PurchaseClient.ServicesUnavailableThrowable -> R.string.error_purchases_unavailable
            PurchaseClient.PurchaseUnavailableThrowable -> R.string.error_purchase_unavailable
            PurchaseClient.UserCanceledThrowable -> null
            PurchaseClient.VerifyThrowable -> R.string.purchase_verification_failure_message
            else -> R.string.purchase_failure_message
        }
        message?.let { showMessage(it) }
    }

    /**
     * Gets the SKU passed to create once the Bought news arrives.
     */
    interface Listener {
        fun onBought(sku: String)
    }
}

/*
 * Shows a full-screen instructions bottom sheet whose buy section and price label come from its
 * arguments bundle. The companion's create writes that bundle, and property delegates read it back
 * with a type check. Buy and already-bought taps go to a listener found among the ancestor
 * fragments or the activity, then close the sheet; back only closes it.
 */
package ru.elretix.droid.unlimited_subscription.instructions

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import ru.elretix.droid.shared.ui.base.fragments.BaseBottomFragment
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.unlimited_subscription.R
import ru.elretix.droid.unlimited_subscription.databinding.FragmentInstructionsBinding

class InstructionsBottomFragment : BaseBottomFragment() {

    override val fullscreen = true

    override val layoutRes = R.layout.fragment_instructions

    /**
     * Reads the flag stored by create; a value of another type throws ClassCastException, and a
     * missing key also fails at the final cast, so the sheet needs create's arguments.
     */
    private val isButtonEnabled: Boolean by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_IS_ENABLED)
        if (value != null && value !is Boolean) {
            throw ClassCastException("Property $ARG_IS_ENABLED has different class type")
        }
        value as Boolean
    }

    /**
     * Same check as the flag, for the price label text shown under the buy section.
     */
    private val priceText: String by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_PRICE_TEXT)
        if (value != null && value !is String) {
            throw ClassCastException("Property $ARG_PRICE_TEXT has different class type")
        }
        value as String
    }

    // Looks for the listener up the parent fragment chain, then falls back to the activity
    private val listener: OnInstructionButtonsClickListener by ExtractorDelegate { thisRef: Fragment ->
        var parent = thisRef.parentFragment
        // Stops at the nearest matching ancestor, so an inner implementing fragment takes
        // precedence over outer ones.
        while (parent != null && parent !is OnInstructionButtonsClickListener) {
            parent = parent.parentFragment
        }
        (parent as? OnInstructionButtonsClickListener)
            ?: thisRef.activity as? OnInstructionButtonsClickListener
            ?: throw IllegalStateException("Can't find suitable ${OnInstructionButtonsClickListener::class.java.simpleName} for $thisRef")
    }

    private val viewBinding: FragmentInstructionsBinding by viewBinding(FragmentInstructionsBinding::bind)

    companion object {

        private const val ARG_IS_ENABLED = "arg_is_enabled"
        private const val ARG_PRICE_TEXT = "arg_price_text"

        // Stores both values under the keys the delegates read, so they survive fragment
        // re-creation.
        fun create(isButtonEnabled: Boolean, priceText: String): InstructionsBottomFragment =
            InstructionsBottomFragment().apply {
                arguments = bundleOf(
                    ARG_IS_ENABLED to isButtonEnabled,
                    ARG_PRICE_TEXT to priceText
                )
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewBinding) {
            // With the flag false the whole buy block is hidden, leaving only back and
            // already-bought.
            llBuy.isVisible = isButtonEnabled
            tvPriceText.text = priceText
            btnBack.setOnClickListener { dismiss() }
            btnBuy.setOnClickListener {
                // The listener is notified before dismiss so the host reacts while this sheet is
                // still attached.
                listener.onBuyClick()
                dismiss()
            }
            btnAlreadyBought.setOnClickListener {
                listener.onAlreadyBoughtClick()
                dismiss()
            }
        }
    }

    /**
     * Must be implemented by an ancestor fragment or the host activity, or any lookup of the
     * listener throws.
     */
    interface OnInstructionButtonsClickListener {
        fun onBuyClick()
        fun onAlreadyBoughtClick()
    }
}

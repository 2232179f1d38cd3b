/*
 * Shows a dialog whose buy button is labelled with a price from the fragment arguments, and
 * forwards taps to a NeedSubscriptionListener host. create() puts the price into the arguments
 * bundle. onViewCreated then wires the buttons and builds the label. The buy and selection buttons
 * each call the listener before dismissing, while close only dismisses.
 */
package ru.elretix.droid.dashboard.ticket

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.DialogNeedSubscriptionBinding
import ru.elretix.droid.shared.ui.base.fragments.BaseDialogFragment
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding

class NeedSubscriptionDialog : BaseDialogFragment(R.layout.dialog_need_subscription) {

    private val viewBinding by viewBinding(DialogNeedSubscriptionBinding::bind)

    // Walks up the parent fragments, falling back to the activity
    private val listener: NeedSubscriptionListener by ExtractorDelegate { thisRef: Fragment ->
        var parent = thisRef.parentFragment
        while (parent !is NeedSubscriptionListener) {
            parent = parent?.parentFragment
            if (parent?.parentFragment == null) break
        }
        parent as? NeedSubscriptionListener
            ?: thisRef.activity as? NeedSubscriptionListener
            ?: throw IllegalStateException("Can't find suitable NeedSubscriptionListener for $thisRef")
    }

    private val price: String by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_PRICE)
        // Only a value of the wrong type throws here; a missing argument stays null and fails at
        // the cast below.
        if (value != null && value !is String) {
            throw ClassCastException("Property $ARG_PRICE has different class type")
        }
        value as String
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
        // The price is inserted into the buy_for format string.
        viewBinding.btnBuy.text = getString(R.string.buy_for, price)
    }

    private fun setOnClickListeners() {
        with(viewBinding) {
            btnClose.setOnClickListener {
                dismiss()
            }
            btnBuy.setOnClickListener {
                listener.onNeedSubscription()
                dismiss()
            }
            btnShowSelection.setOnClickListener {
                listener.openSelection()
                dismiss()
            }
        }
    }

    companion object {
        private const val ARG_PRICE = "arg_price"

        /**
         * Supplies the argument that price reads, so a dialog built without it fails once price is
         * read.
         */
        fun create(price: String): NeedSubscriptionDialog {
            return NeedSubscriptionDialog().apply {
                arguments = bundleOf(ARG_PRICE to price)
            }
        }
    }
}

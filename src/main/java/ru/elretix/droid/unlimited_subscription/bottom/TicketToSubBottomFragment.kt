/*
 * Shows a full-screen bottom sheet with two buttons. Close only dismisses the sheet, while the
 * choose-books button first leaves the current Cicerone screen and then dismisses the sheet.
 */
package ru.elretix.droid.unlimited_subscription.bottom

import android.os.Bundle
import android.view.View

import com.github.terrakok.cicerone.Router

import org.koin.android.ext.android.inject

import ru.elretix.droid.shared.ui.base.fragments.KoinBottomFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.unlimited_subscription.R
import ru.elretix.droid.unlimited_subscription.databinding.FragmentTicketToSubscriptionBottomBinding

class TicketToSubBottomFragment : KoinBottomFragment() {
    override val layoutRes: Int = R.layout.fragment_ticket_to_subscription_bottom
    override val fullscreen: Boolean = true
    
    private val viewBinding by viewBinding(FragmentTicketToSubscriptionBottomBinding::bind)
    /**
     * Koin's inject() is lazy, so the router is resolved on the first click that uses it, not when
     * the fragment is created.
     */
    private val router: Router by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
    }

    private fun setOnClickListeners() = viewBinding.run {
        btnClose.setOnClickListener { dismiss() }
        btnChooseBooks.setOnClickListener {
            // exit() acts on the router's screen stack, which the sheet's own dismiss() does not
            // touch.
            router.exit()
            dismiss()
        }
    }
}

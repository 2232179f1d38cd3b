/*
 * Shows a bottom fragment that pages through onboarding banners and offers three ways out.
 * onViewCreated first wires the buttons, then fills the ViewPager with registerOnbaordingItems
 * through a single-delegate adapter and links a TabLayout to it as the page indicator. Two buttons
 * navigate to the auth screen through the injected Router before dismissing, while the skip button
 * only dismisses.
 */
package ru.elretix.droid.dashboard.register_onboarding

import android.os.Bundle
import android.view.View
import com.github.terrakok.cicerone.Router
import com.google.android.material.tabs.TabLayoutMediator
import com.rerekt.rekukler.MultiBindingAdapter
import org.koin.android.ext.android.inject
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentRegisterOnboardingBinding
import ru.elretix.droid.shared.Screens
import ru.elretix.droid.shared.list_delegates.onboardingBannerItem
import ru.elretix.droid.shared.ui.base.fragments.KoinBottomFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding

class RegisterOnboardingBottomFragment : KoinBottomFragment() {
    override val layoutRes = R.layout.fragment_register_onboarding

    private val viewBinding by viewBinding(FragmentRegisterOnboardingBinding::bind)

    private val router: Router by inject()
    private val screens: Screens by inject()

    /**
     * Built with the fragment rather than the view, so the same adapter instance is attached again
     * whenever the view is recreated.
     */
    private val bannersAdapter = MultiBindingAdapter(onboardingBannerItem())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
        initRecycler()
    }

    private fun initRecycler() = with(viewBinding) {
        vpBenefits.adapter = bannersAdapter
        bannersAdapter.setItems(registerOnbaordingItems())
        // Tabs only act as page indicators, so they need no configuration
        TabLayoutMediator(tlBenefits, vpBenefits) { _, _ -> }.attach()
    }

    private fun setOnClickListeners() = with(viewBinding) {
        btnSkip.setOnClickListener { dismiss() }
        btnGoogle.setOnClickListener {
            // This differs from the other-variants button only in that auth is called with true
            // instead of with no arguments.
            router.navigateTo(screens.auth(true))
            dismiss()
        }
        btnOtherVariants.setOnClickListener {
            router.navigateTo(screens.auth())
            dismiss()
        }
    }
}

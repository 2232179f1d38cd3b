/*
 * Supplies the fixed banners for the onboarding fragment's pager, in the order they are shown.
 */
package ru.elretix.droid.dashboard.register_onboarding

import ru.elretix.droid.dashboard.R
import ru.elretix.droid.shared.entity.OnboardingItem

/**
 * Builds a new list on each call.
 */
fun registerOnbaordingItems() = listOf(
    OnboardingItem(R.string.register_onboarding_1, R.drawable.ic_gift_box),
    OnboardingItem(R.string.register_onboarding_2, R.drawable.ic_bell_large),
    OnboardingItem(R.string.register_onboarding_3, R.drawable.ic_shield)
)

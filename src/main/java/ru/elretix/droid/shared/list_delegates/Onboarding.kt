/*
 * Binds OnboardingItem entries to the onboarding banner layout, showing a title and an icon looked
 * up from the item's resource ids.
 */
package ru.elretix.droid.shared.list_delegates

import com.rerekt.rekukler.ViewBinder
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemOnboardingBannerItemBinding
import ru.elretix.droid.shared.entity.OnboardingItem

/**
 * Identity and content both use full equality, so any changed field counts as a different item
 * rather than an update.
 */
fun onboardingBannerItem(): ViewBinder<OnboardingItem, ItemOnboardingBannerItemBinding> =
    ViewBinder(
        layoutRes = R.layout.item_onboarding_banner_item,
        viewBinding = ItemOnboardingBannerItemBinding::bind,
        isForViewType = { it is OnboardingItem },
        areItemsTheSame = { old, new -> old == new },
        areContentsTheSame = { old, new -> old == new },
        holderBinder = {
            bindView {
                tvTitle.text = getString(it.titleResId)
                ivIcon.setImageResource(it.iconResId)
            }
        }
    )

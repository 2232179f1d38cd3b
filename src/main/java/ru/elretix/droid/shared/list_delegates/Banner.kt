/*
 * Builds a list delegate for Banner items that matches only Banner instances and compares items by
 * equality; on each bind it attaches the click callback and loads the banner picture into the
 * image view.
 */
package ru.elretix.droid.shared.list_delegates

import com.rerekt.rekukler.HolderBinder
import com.rerekt.rekukler.ViewBinder
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemBannerBinding
import ru.elretix.droid.shared.entity.Banner
import ru.elretix.droid.shared.utils.load

/**
 * onClick receives the banner bound to that holder at bind time.
 */
fun bookBanner(onClick: (Banner) -> Unit) =
        ViewBinder<Banner, ItemBannerBinding>(
                R.layout.item_banner,
                ItemBannerBinding::bind,
                { o -> o is Banner },
                { oldItem, newItem -> oldItem == newItem },
                { oldItem, newItem -> oldItem == newItem },
                { holder: HolderBinder<Banner, ItemBannerBinding>, _ ->
                    holder.bindView { binding, banner ->
                        holder.setOnClickListener { onClick(banner) }
                        // Uses the original picture when main is null, and passes R.color.card for
                        // both of the last two load arguments.
                        binding.ivBanner.load(banner.pictures.main ?: banner.pictures.original, R.color.card, R.color.card)
                    }
                }
        )

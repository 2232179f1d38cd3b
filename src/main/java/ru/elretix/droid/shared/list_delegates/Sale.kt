/*
 * Binds SalePresentation entries to the sale layout, showing four prepared texts and passing each
 * tap to the caller's callback as a target type and id pair.
 */
package ru.elretix.droid.shared.list_delegates

import com.rerekt.rekukler.ViewBinder
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemSaleBinding
import ru.elretix.droid.shared.entity.SalePresentation

fun sale(onClick: (targetType: Constants.TargetType, targetId: Int) -> Unit): ViewBinder<SalePresentation, ItemSaleBinding> =
    ViewBinder(
        layoutRes = R.layout.item_sale,
        viewBinding = ItemSaleBinding::bind,
        isForViewType = { it is SalePresentation },
        areItemsTheSame = { old, new -> old == new },
        areContentsTheSame = { old, new -> old == new },
        holderBinder = {
            bindView {
                // The listener uses the item bound to this view, and a tap does nothing when that
                // item has no target type or its target id is zero.
                setOnClickListener { _ ->
                    if ((it.targetType != null) && (it.targetId != 0)) {
                        onClick.invoke(it.targetType, it.targetId)
                    }
                }
                tvSale.text = it.saleCountText
                tvTitle.text = it.title
                tvUseCount.text = it.useCountText
                tvDuration.text = it.durationText
            }
        }
    )

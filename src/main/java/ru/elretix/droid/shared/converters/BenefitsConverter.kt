/*
 * Turns Sale records into SalePresentation items for display. Each item gets a localized title
 * chosen by target type, a discount badge, an expiry line and a remaining-uses line. The list
 * overload maps each sale through the single-sale overload and keeps the input order.
 */
package ru.elretix.droid.shared.converters

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.entity.Sale
import ru.elretix.droid.shared.entity.SalePresentation
import ru.elretix.droid.shared.system.ResourceManager
import ru.elretix.droid.shared.utils.getMillisecondsFromSeconds

class BenefitsConverter(
    private val resourceManager: ResourceManager
) {
    /**
     * One formatter is reused for every sale, and SimpleDateFormat holds mutable state, so one
     * converter instance should not format on several threads at once.
     */
    private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())

    fun toPresentation(sales: List<Sale>): List<SalePresentation> {
        return sales.map { sale ->
            toPresentation(sale)
        }
    }

    fun toPresentation(sale: Sale): SalePresentation {
        // Audiobook uses the generic to_book text, while Book, Review, News and Banner fall
        // through to to_any_book.
        val type = when (sale.target_type) {
            Constants.TargetType.Selection -> resourceManager.getString(R.string.to_selection_books)
            Constants.TargetType.Category -> resourceManager.getString(R.string.to_category_books)
            Constants.TargetType.Series -> resourceManager.getString(R.string.to_series_books)
            Constants.TargetType.Audiobook -> resourceManager.getString(R.string.to_book)
            Constants.TargetType.Subscription -> resourceManager.getString(R.string.to_subscription_books)
            Constants.TargetType.Group -> resourceManager.getString(R.string.to_group_books)
            Constants.TargetType.Author -> resourceManager.getString(R.string.to_author_books)
            Constants.TargetType.Genre -> resourceManager.getString(R.string.to_genre_books)
            else -> resourceManager.getString(R.string.to_any_book)
        }
        // Example: sale = 20, max_use_count = 5, use_count = 2 gives "-20%" and a use count of 3
        // out of 5, and a null target_id becomes 0. expired_at passes through
        // getMillisecondsFromSeconds before reaching Date, which takes epoch milliseconds.
        return SalePresentation(
            id = sale.id,
            title = type,
            saleCountText = "-${sale.sale}%",
            durationText = resourceManager.getString(
                R.string.valid_until,
                dateFormat.format(Date(sale.expired_at.getMillisecondsFromSeconds()))
            ),
            useCountText = resourceManager.getString(
                R.string.use_count,
                sale.max_use_count - sale.use_count,
                sale.max_use_count
            ),
            targetType = sale.target_type,
            targetId = sale.target_id ?: 0
        )
    }
}

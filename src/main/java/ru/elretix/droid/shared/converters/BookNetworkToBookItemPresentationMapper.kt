/*
 * Turns a network book into the item model used in book lists: it copies the basic fields, derives
 * flags from the book type and purchase state, and formats the average rating as text with one
 * decimal. The injected Gson is used only to parse the likes count.
 */
package ru.elretix.droid.shared.converters

import com.google.gson.Gson
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.BookNetwork
import java.math.BigDecimal
import java.math.RoundingMode

class BookNetworkToBookItemPresentationMapper(private val gson: Gson) {

    /**
     * has_text falls back to "type is Book" when missing. isNew is forced false once the book is
     * purchased. The liked flag is true only when the parsed likes count is above 0. The numeric
     * rating is truncated by toInt, so 4.9 becomes 4.
     */
    operator fun invoke(book: BookNetwork, index: Int = 0) = book.run {
        BookItemNetwork(
            id,
            pictures?.original ?: "",
            title,
            authors,
            actors,
            rating.avg.toInt(),
            rating.count,
            type == Constants.TargetType.Audiobook,
            has_text ?: (type == Constants.TargetType.Book),
            isPurchased,
            prices,
            index = index,
            isLiked = my_likes_count.parseLikesCount(gson) > 0,
            type = type,
            isAvailable = available,
            isNew = if (isPurchased) false else this.new,
            ratingText = book.rating.avg.takeIf { it != 0F }
                ?.run {
                    // The decimal is built from the float's string form and rounded up, so 4.23
                    // gives "4.3". A zero average gives a null ratingText instead of "0.0".
                    BigDecimal(this.toString()).setScale(1, RoundingMode.UP).toString()
                }, sku = book.prices.android.current.sku
        )
    }
}

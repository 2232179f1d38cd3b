/*
 * Maps a stored BookLocalModel into the BookPresentation shown for a book. invoke copies most
 * fields, converts reviews with the injected review mapper and splits the keywords.
 * getStateButtons then derives the action buttons from the purchase and availability flags, plus
 * subscription state read from Prefs at call time. priceText builds the buy label and strikes
 * through the original price when the current one differs.
 */
package ru.elretix.droid.shared.converters

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan

import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.entity.BookContentType
import ru.elretix.droid.shared.entity.BookLocalModel
import ru.elretix.droid.shared.entity.BookPresentation
import ru.elretix.droid.shared.entity.Buttons
import ru.elretix.droid.shared.system.ResourceManager
import ru.elretix.droid.shared.system.storage.Prefs

class BookLocalModelToPresentationMapper(
    private val bookReviewLocalModelToReviewPresentationMapper: BookReviewLocalModelToReviewPresentationMapper,
    private val prefs: Prefs,
    private val resourceManager: ResourceManager
) {
    operator fun invoke(data: BookLocalModel) : BookPresentation {
        return BookPresentation(
            id = data.id,
            imageUrl = data.imageUrl,
            size = data.size,
            authors = data.authors,
            title = data.title,
            fragment = if (!data.isPurchased) data.fragment else null,
            description = data.description,
            actors = data.actors,
            rating = data.rating,
            ratingCount = data.reviewsCount,
            isLiked = data.isLiked,
            hasAudio = data.hasAudio,
            hasText = data.hasText,
            duration = data.duration,
            price = data.price.android.current.rur,
            reviews = data.reviews?.map {
                // Each review is tagged with the book's target type and id; a null review list
                // becomes an empty list.
                bookReviewLocalModelToReviewPresentationMapper(it,data.type.getTargetType(),data.id)
            } ?: emptyList(),
            isCanBeAddedToSubscription = data.isCanBeAddedToSubscription,
            isReviewWrote = data.isFeedbackWrote,
            files = data.files,
            canBeGifted = data.canBeGifted,
            keywords = data.keywords?.split(", ") ?: emptyList(),
            stateButtons = getStateButtons(data),
            epubUrl = data.epubUrl,
            type = data.type,
            sku = data.price.android.current.sku,
            availableBySubscription = data.availableBySubscription
        )
    }

    /**
     * Returns the buttons in display order. A purchased book gets the main action if it is
     * available, otherwise None. An unpurchased, available book gets FreeBuy for the free sku,
     * otherwise the main action. For an unpurchased, unavailable book the order is: ticket button,
     * optional subscription button, then Buy, which is always last. Example: no ticket, no
     * unlimited subscription and availableBySubscription true give [BuyTicket, BuySubscription,
     * Buy].
     */
    private fun getStateButtons(data: BookLocalModel) : List<Buttons> {
        val mainButton = if(data.type == BookContentType.AUDIO) Buttons.Listen else Buttons.Read
        // A book counts as free only when its current sku matches this exact string.
        val isFreeBook = data.price.android.current.sku == "com.elretix.bookstore.free"
        return arrayListOf<Buttons>().apply {
            if (data.isPurchased) {
                if (data.isAvailable) {
                    add(mainButton)
                } else {
                    add(Buttons.None)
                }
            } else {
                if (data.isAvailable) {
                    add(if(isFreeBook) Buttons.FreeBuy else mainButton)
                } else {
                    // Read from Prefs on every call, so the buttons reflect subscription state
                    // when invoke runs, not when the model was stored.
                    val isTicketActive = prefs.isTicketActive
                    val isUnlimitedSubscriptionActive = prefs.isUnlimitedSubscriptionActive
                    val subscriptionPrices = prefs.subscriptionPrices
                    if(isTicketActive){
                        // With an active ticket and a book that cannot be added to it, no ticket
                        // button is shown at all.
                        if(data.isCanBeAddedToSubscription){
                            add(Buttons.AddToTicket)
                        }
                    }else{
                        // toInt truncates the price, so a value of 299.9 is shown as "299".
                        add(Buttons.BuyTicket(resourceManager.getString(R.string.buy_abonement_for, "${subscriptionPrices.abonement.toInt()} \u0420")))
                    }

                    // Compared with true because the field is nullable; null counts as not
                    // available by subscription.
                    if(data.availableBySubscription == true){
                        if(isUnlimitedSubscriptionActive){
                            add(mainButton)
                        }else{
                            add(Buttons.BuySubscription(resourceManager.getString(R.string.buy_subscription_for, "${subscriptionPrices.unlimited.toInt()} P")))
                        }
                    }

                    add(Buttons.Buy(priceText(data)))
                }
            }
        }
    }

    private fun priceText(book: BookLocalModel): CharSequence {
        return if (book.isAvailable) {
            resourceManager.getString(
                when (book.type) {
                    BookContentType.TEXT -> R.string.item_book_listen
                    BookContentType.AUDIO -> R.string.read
                }
            )
        } else {
            // Both prices are truncated to whole units before display.
            val originalPrice = book.price.android.original.rur.toInt().toString()
            val currentPrice = book.price.android.current.rur.toInt().toString()
            if(book.price.android.current.rur != book.price.android.original.rur){
                SpannableString(resourceManager.getString(R.string.buy_for_price_with_discount, currentPrice, originalPrice)).apply {
                    val color = ForegroundColorSpan(resourceManager.getColor(R.color.white50))
                    // The span covers the last originalPrice.length + 2 characters, so the
                    // discount string must end with the original price followed by exactly two
                    // more characters. With an original price of "500", the final five characters
                    // are struck through and dimmed.
                    setSpan(StrikethroughSpan(), length - originalPrice.length - 2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(color, length - originalPrice.length - 2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }else{
                resourceManager.getString(R.string.buy_for_price, originalPrice)
            }
        }
    }
}

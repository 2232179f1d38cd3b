/*
 * Sends each user action to four analytics backends: Adjust, AppMetrica (YandexMetrica), the
 * Facebook app-events logger and Firebase Analytics. Each public method picks an AnalysisEvents
 * entry, which holds a separate event name for each backend. Most methods hand that entry to
 * logSimpleEvent. Methods with parameters build the same key/value payload once for each backend.
 * The purchase methods also convert prices and report revenue. The only state is the Facebook and
 * Firebase loggers created at construction from the given Context. The methods do not depend on
 * one another, except that bookBought calls globalPurchase.
 */
package ru.elretix.droid.shared.system.analysis

import android.content.Context
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustPlayStoreSubscription
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.yandex.metrica.Revenue
import com.yandex.metrica.YandexMetrica
import java.math.BigDecimal
import java.util.Currency
import org.json.JSONObject
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient

/**
 * Holds one Facebook logger and one Firebase handle for its whole lifetime. The Adjust and
 * YandexMetrica calls are static.
 */
class AnalysisEventsController(context: Context) {

    private val facebookLogger = AppEventsLogger.newLogger(context)
    /**
     * Collection is switched on each time a controller is built, so events logged through this
     * instance are not held back by a disabled-collection setting.
     */
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context).also {
        it.setAnalyticsCollectionEnabled(true)
    }

    fun signIn() {
        logSimpleEvent(AnalysisEvents.SIGN_IN)
    }

    fun signUp() {
        logSimpleEvent(AnalysisEvents.SIGN_UP)
    }

    fun bookCardShowed() {
        logSimpleEvent(AnalysisEvents.BOOK_CARD_SHOWED)
    }

    fun subscriptionOpened() {
        logSimpleEvent(AnalysisEvents.Subscription.SHOWING)
    }

    fun unlimitedSubscriptionOpened() {
        logSimpleEvent(AnalysisEvents.UnlimitedSubscription.SHOWING)
    }

    fun buySubscriptionClicked() {
        logSimpleEvent(AnalysisEvents.Subscription.BUY_CLICKED)
    }

    fun buyUnlimitedSubscriptionClicked() {
        logSimpleEvent(AnalysisEvents.UnlimitedSubscription.BUY_CLICKED)
    }

    /**
     * Sends subscription events only for the two known SKUs. A purchase with any other SKU matches
     * no branch and logs nothing.
     */
    fun subBought(skuDetails: SkuDetails, purchase: Purchase) {
        when (skuDetails.sku) {
            PurchaseClient.SKU.SUBSCRIPTION.value -> subscriptionBought(skuDetails, purchase)
            PurchaseClient.SKU.UNLIMITED_SUBSCRIPTION.value -> unlimitedSubscriptionBought(skuDetails, purchase)
        }
    }

    /**
     * Logs a "purchased" event and a separate "revenue" event. The revenue event goes only to
     * Facebook and AppMetrica, while Adjust gets a full Play Store subscription record instead.
     */
    private fun subscriptionBought(skuDetails: SkuDetails, purchase: Purchase) {
        val purchased = AnalysisEvents.Subscription.PURCHASED
        val revenue = AnalysisEvents.Subscription.REVENUE
        // Dividing a Long by the Int MICROS is integer division, so the result is a Long in whole
        // currency units: 299_000_000 micros gives 299.
        val realPrice = skuDetails.priceAmountMicros / MICROS
        facebookLogger.logEvent(purchased.facebook)
        facebookLogger.logEvent(revenue.facebook, realPrice.toDouble())
        // The order ID, signature and token let Adjust attach the Play Store purchase data to the
        // tracked subscription.
        val event = AdjustPlayStoreSubscription(
            realPrice,
            skuDetails.priceCurrencyCode,
            skuDetails.sku,
            purchase.orderId,
            purchase.signature,
            purchase.purchaseToken).apply {
            purchaseTime = purchase.purchaseTime
        }
        Adjust.trackPlayStoreSubscription(event)
        reportMetricaIfNotDebug(purchased.appMetrica)
        // The revenue is passed as a JSON object string with the price as a quoted double, for
        // example {"revenue":"299.0"}.
        reportMetricaIfNotDebug(revenue.appMetrica, "{\"revenue\":\"${realPrice.toDouble()}\"}")
        // The PURCHASED entry must define a Firebase name, or the !! throws a NullPointerException
        // after the other backends have already been called.
        firebaseAnalytics.logEvent(purchased.firebase!!, Bundle.EMPTY)
    }

    /**
     * Repeats subscriptionBought step for step but uses the unlimited-subscription event entries,
     * so a change to one flow usually needs the same change here.
     */
    private fun unlimitedSubscriptionBought(skuDetails: SkuDetails, purchase: Purchase) {
        val purchased = AnalysisEvents.UnlimitedSubscription.PURCHASED
        val revenue = AnalysisEvents.UnlimitedSubscription.REVENUE
        val realPrice = skuDetails.priceAmountMicros / MICROS
        facebookLogger.logEvent(purchased.facebook)
        facebookLogger.logEvent(revenue.facebook, realPrice.toDouble())
        val event = AdjustPlayStoreSubscription(
            realPrice,
            skuDetails.priceCurrencyCode,
            skuDetails.sku,
            purchase.orderId,
            purchase.signature,
            purchase.purchaseToken).apply {
            purchaseTime = purchase.purchaseTime
        }
        Adjust.trackPlayStoreSubscription(event)
        reportMetricaIfNotDebug(purchased.appMetrica)
        reportMetricaIfNotDebug(revenue.appMetrica, "{\"revenue\":\"${realPrice.toDouble()}\"}")
        firebaseAnalytics.logEvent(purchased.firebase!!, Bundle.EMPTY)
    }

    fun showcaseBooksClicked() {
        logSimpleEvent(AnalysisEvents.Subscription.SHOWCASE_BOOKS_CLICKED)
    }

    fun selectionBooksClicked() {
        logSimpleEvent(AnalysisEvents.Subscription.SELECTION_BOOKS_CLICKED)
    }

    fun firstLaunch() {
        logSimpleEvent(AnalysisEvents.FIRST_LAUNCH)
    }

    /**
     * Unlike logSimpleEvent, this method attaches the query under a different key for each
     * backend. Facebook uses its fb_search_string key and Firebase uses its standard SEARCH_TERM
     * parameter.
     */
    fun search(query: String) {
        val event = AnalysisEvents.SEARCH
        Adjust.trackEvent(AdjustEvent(event.adjust))
        // The query is user input, so it is escaped as a JSON value
        reportMetricaIfNotDebug(event.appMetrica, JSONObject().put("search_query", query).toString())
        facebookLogger.logEvent(
            event.facebook,
            Bundle().apply {
                putString("fb_search_string", query)
            }
        )
        // The SEARCH entry must define a Firebase name, or this call throws.
        firebaseAnalytics.logEvent(
            event.firebase!!,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.SEARCH_TERM, query)
            }
        )
    }

    fun pageBookEnter() {
        logSimpleEvent(AnalysisEvents.PAGE_BOOK_ENTER)
    }

    fun pageTextBookEnter() {
        logSimpleEvent(AnalysisEvents.PAGE_TEXT_BOOK_ENTER)
    }

    fun bookPageScrollFull() {
        logSimpleEvent(AnalysisEvents.BOOK_PAGE_SCROLL_FULL)
    }

    fun textBookPageScrollFull() {
        logSimpleEvent(AnalysisEvents.TEXT_BOOK_PAGE_SCROLL_FULL)
    }

    fun shareButtonClick() {
        logSimpleEvent(AnalysisEvents.BOOK_SHARE_CLICK)
    }

    fun shareTextBookClick() {
        logSimpleEvent(AnalysisEvents.TEXT_BOOK_SHARE_CLICK)
    }

    fun recoveryBooks() {
        logSimpleEvent(AnalysisEvents.RECOVERY_SUCCESS)
    }

    fun applyPromo() {
        logSimpleEvent(AnalysisEvents.APPLY_PROMO)
    }

    fun categoriesBookClick() {
        logSimpleEvent(AnalysisEvents.CATEGORIES_BOOK_CLICK)
    }

    fun authorClick() {
        logSimpleEvent(AnalysisEvents.CLICK_TO_AUTHOR)
    }

    fun textBookAuthorClick() {
        logSimpleEvent(AnalysisEvents.TEXT_BOOK_CLICK_TO_AUTHOR)
    }

    fun readerClick() {
        logSimpleEvent(AnalysisEvents.CLICK_TO_READER)
    }

    fun tagClick() {
        logSimpleEvent(AnalysisEvents.CLICK_TO_TAG)
    }

    fun textBookTagClick() {
        logSimpleEvent(AnalysisEvents.TEXT_BOOK_CLICK_TO_TAG)
    }

    /**
     * The prepage value is sent under the same "prepage" key to AppMetrica, Facebook and Firebase,
     * so reports from all three can be matched on it.
     */
    fun bookClickPrepage(prepage: String) {
        val event = AnalysisEvents.BOOK_PREPAGE
        Adjust.trackEvent(AdjustEvent(event.adjust))
        reportMetricaIfNotDebug(event.appMetrica, "{\"prepage\":\"$prepage\"}")
        facebookLogger.logEvent(
            event.facebook,
            Bundle().apply {
                putString("prepage", prepage)
            }
        )
        firebaseAnalytics.logEvent(
            event.firebase!!,
            Bundle().apply {
                putString("prepage", prepage)
            }
        )
    }

    fun bookReviewsClick() {
        logSimpleEvent(AnalysisEvents.BOOK_REVIEWS_CLICK)
    }

    fun textBookReviewsClick() {
        logSimpleEvent(AnalysisEvents.TEXT_BOOK_REVIEWS_CLICK)
    }

    fun bookFavoriteClick() {
        logSimpleEvent(AnalysisEvents.BOOK_FAVORITE_CLICK)
    }

    fun textBookFavoriteClick() {
        logSimpleEvent(AnalysisEvents.TEXT_BOOK_FAVORITE_CLICK)
    }

    fun bookWriteReviewClick() {
        logSimpleEvent(AnalysisEvents.BOOK_WRITE_REVIEW)
    }

    fun bookReviewAdded() {
        logSimpleEvent(AnalysisEvents.BOOK_REVIEW_ADDED)
    }

    /**
     * A null price counts as 0, so the book is logged as a free purchase. Firebase and Facebook
     * purchase events are still sent, with value 0.0.
     */
    fun bookBought(bookId: Int, price: Float?, purchase: Purchase?) {
        val realPrice = (price ?: 0f).toDouble()
        val event = if (realPrice == 0.0) {
            AnalysisEvents.BUY_FREE_BOOK
        } else {
            AnalysisEvents.BUY_BOOK
        }
        // Only paid books also fire the global purchase event, and it is sent before any of the
        // per-book events.
        if (event == AnalysisEvents.BUY_BOOK) {
            globalPurchase()
        }
        // A free book gets a plain Adjust event and a plain AppMetrica event. A paid book gets an
        // Adjust event carrying revenue, and AppMetrica gets a revenue report instead of a named
        // event.
        if (realPrice == 0.0) {
            val eventAdjust = AdjustEvent(event.adjust)
            // The book ID is used as the Adjust order ID, e.g. book 42 gives orderId "42".
            eventAdjust.orderId = bookId.toString()
            Adjust.trackEvent(eventAdjust)
            reportMetricaIfNotDebug(event.appMetrica)
        } else {
            val eventAdjust = AdjustEvent(event.adjust)
            // The currency is always RUB here, whatever the Play Store listing currency was.
            eventAdjust.setRevenue(realPrice, "RUB")
            eventAdjust.orderId = bookId.toString()
            Adjust.trackEvent(eventAdjust)
            // The AppMetrica revenue is reported only when a Play Store Purchase is given. A paid
            // book without one reaches AppMetrica through no call in this method.
            purchase?.let {
                // Converts to micros after dropping the fraction: a price of 149.0 becomes
                // 149_000_000. The Int MICROS is widened to Long by the multiplication.
                // purchase.skus must not be empty, or first() throws NoSuchElementException.
                val eventAppMetrika = Revenue
                    .newBuilderWithMicros(realPrice.toLong() * MICROS, Currency.getInstance("RUB"))
                    .withProductID(purchase.skus.first())
                    .withQuantity(1)
                    .withReceipt(Revenue.Receipt.newBuilder()
                        .withData(purchase.originalJson)
                        .withSignature(purchase.signature)
                        .build())
                    .withPayload(purchase.developerPayload)
                    .build()
                YandexMetrica.reportRevenue(eventAppMetrika)
            }
        }
        // This bundle describes the single item and is nested inside the PURCHASE event's ITEMS
        // array, as Firebase's e-commerce format expects.
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, bookId.toString())
            putDouble(FirebaseAnalytics.Param.PRICE, realPrice)
        }
        firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.PURCHASE,
            ParametersBuilder().apply {
                param(FirebaseAnalytics.Param.CURRENCY, "RUB")
                param(FirebaseAnalytics.Param.VALUE, realPrice)
                param(FirebaseAnalytics.Param.ITEMS, arrayOf(bundle))
            }.bundle
        )
        // The BigDecimal is built from the double's string form, so 149.0 becomes 149.0 rather
        // than a long binary expansion.
        facebookLogger.logPurchase(BigDecimal(realPrice.toString()), Currency.getInstance("RUB"))
    }

    fun bookSendReviewClick() {
        logSimpleEvent(AnalysisEvents.BOOK_SEND_REVIEW_CLICK)
    }

    fun bookReviewRefreshClick() {
        logSimpleEvent(AnalysisEvents.BOOK_REFRESH_REVIEW_CLICK)
    }

    fun favoritesClick() {
        logSimpleEvent(AnalysisEvents.FAVORITES_CLICK)
    }

    fun appStart() {
        logSimpleEvent(AnalysisEvents.APP_START)
    }

    fun sessionDuration30() {
        logSimpleEvent(AnalysisEvents.SESSION_30)
    }

    /**
     * Maps a bottom-menu item ID to its event. Any ID not listed here is ignored without logging.
     */
    fun tabClick(tabResId: Int) {
        when (tabResId) {
            R.id.dashboard_item_my_books -> logSimpleEvent(AnalysisEvents.MENU_MYBOOKS_CLICK)
            R.id.dashboard_item_showcase -> logSimpleEvent(AnalysisEvents.MENU_SHOWCASE_CLICK)
            R.id.dashboard_item_catalog -> logSimpleEvent(AnalysisEvents.MENU_CATEGORIES_CLICK)
            R.id.dashboard_item_profile -> logSimpleEvent(AnalysisEvents.ACCOUNT_CLICK_FROM_MY_BOOKS)
        }
    }

    fun bookPlayButtonClick() {
        logSimpleEvent(AnalysisEvents.BOOK_CARD_PLAY_BUTTON_CLICK)
    }

    fun bookReadButtonClick() {
        logSimpleEvent(AnalysisEvents.BOOK_CARD_READ_BUTTON_CLICK)
    }

    fun playerChapterForward() {
        logSimpleEvent(AnalysisEvents.PLAYER_CHAPTER_FORWARD)
    }

    fun playerChapterBackward() {
        logSimpleEvent(AnalysisEvents.PLAYER_CHAPTER_BACKWARD)
    }

    fun player15secForward() {
        logSimpleEvent(AnalysisEvents.PLAYER_15SEC_FORWARD)
    }

    fun player15secBackward() {
        logSimpleEvent(AnalysisEvents.PLAYER_15SEC_BACKWARD)
    }

    fun playerPlayClick() {
        logSimpleEvent(AnalysisEvents.PLAYER_PLAY_CLICK)
    }

    fun playerPauseClick() {
        logSimpleEvent(AnalysisEvents.PLAYER_PAUSE_CLICK)
    }

    fun playerSpeedClick() {
        logSimpleEvent(AnalysisEvents.PLAYER_SPEED_CLICK)
    }

    fun playerTimerClick() {
        logSimpleEvent(AnalysisEvents.PLAYER_TIMER_CLICK)
    }

    fun playerTimelineClick() {
        logSimpleEvent(AnalysisEvents.PLAYER_TIMELINE_CLICK)
    }

    /**
     * The block name goes under the "block" key in the AppMetrica JSON, the Facebook bundle and
     * the Firebase bundle alike.
     */
    fun allBooksClick(block: String) {
        val event = AnalysisEvents.ALL_BOOKS_CLICK
        Adjust.trackEvent(AdjustEvent(event.adjust))
        reportMetricaIfNotDebug(event.appMetrica, "{\"block\":\"$block\"}")
        facebookLogger.logEvent(
            event.facebook,
            Bundle().apply {
                putString("block", block)
            }
        )
        firebaseAnalytics.logEvent(
            event.firebase!!,
            Bundle().apply {
                putString("block", block)
            }
        )
    }

    /**
     * Sends block and item as two keys in each backend. showcaseBookClick below builds the same
     * payload under a different event.
     */
    fun showcaseSetClick(block: String, item: String) {
        val event = AnalysisEvents.SHOWCASE_SET_CLICK
        Adjust.trackEvent(AdjustEvent(event.adjust))
        reportMetricaIfNotDebug(event.appMetrica, "{\"block\":\"$block\", \"item\":\"$item\"}")
        facebookLogger.logEvent(
            event.facebook,
            Bundle().apply {
                putString("block", block)
                putString("item", item)
            }
        )
        firebaseAnalytics.logEvent(
            event.firebase!!,
            Bundle().apply {
                putString("block", block)
                putString("item", item)
            }
        )
    }

    /**
     * Has the same payload shape as showcaseSetClick, and only the event entry differs.
     */
    fun showcaseBookClick(block: String, item: String) {
        val event = AnalysisEvents.SHOWCASE_BOOK_CLICK
        Adjust.trackEvent(AdjustEvent(event.adjust))
        reportMetricaIfNotDebug(event.appMetrica, "{\"block\":\"$block\", \"item\":\"$item\"}")
        facebookLogger.logEvent(
            event.facebook,
            Bundle().apply {
                putString("block", block)
                putString("item", item)
            }
        )
        firebaseAnalytics.logEvent(
            event.firebase!!,
            Bundle().apply {
                putString("block", block)
                putString("item", item)
            }
        )
    }

    /**
     * Because block has a default but comes before the required type, a caller who leaves out
     * block must pass type as a named argument.
     */
    fun buyButtonClick(
        section: String,
        item: String,
        block: String? = null,
        type: Constants.TargetType
    ) {
        // Only Audiobook selects the audiobook event. Every other TargetType falls to the
        // text-book event.
        val event = if (type == Constants.TargetType.Audiobook) {
            AnalysisEvents.BUY_BUTTON_CLICK
        } else {
            AnalysisEvents.TEXT_BOOK_BUY_BUTTON_CLICK
        }
        Adjust.trackEvent(AdjustEvent(event.adjust))
        // When block is null, the "block" key is dropped from the JSON instead of being written as
        // null. For example item "x", section "s" gives {"item":"x", "section":"s"}.
        reportMetricaIfNotDebug(
            event.appMetrica,
            block?.let { "{\"block\":\"$block\", \"item\":\"$item\", \"section\":\"$section\"}" }
                ?: "{\"item\":\"$item\", \"section\":\"$section\"}"
        )
        facebookLogger.logEvent(
            event.facebook,
            Bundle().apply {
                // The bundles likewise leave out the "block" key when block is null, so the three
                // backends get the same set of keys.
                block?.let { putString("block", block) }
                putString("item", item)
                putString("section", section)
            }
        )
        firebaseAnalytics.logEvent(
            event.firebase!!,
            Bundle().apply {
                block?.let { putString("block", block) }
                putString("item", item)
                putString("section", section)
            }
        )
    }

    fun globalPurchase() {
        logSimpleEvent(AnalysisEvents.GLOBAL_PURCHASE)
    }

    fun registerFromRecommendationClick() {
        logSimpleEvent(AnalysisEvents.REGISTER_FROM_RECOMMENDATION)
    }

    fun playerChapterClick() {
        logSimpleEvent(AnalysisEvents.PLAYER_CHAPTER_CLICK)
    }

    fun dynBannerClick() {
        logSimpleEvent(AnalysisEvents.DYNAMIC_BANNER_CLICK)
    }

    /**
     * Does nothing when the event name is null. This lets entries without an AppMetrica name pass
     * through unchanged. The value, when given, is a JSON object string of event attributes.
     */
    private fun reportMetricaIfNotDebug(event: String?, value: String? = null) {
        event?.let {
            YandexMetrica.reportEvent(it, value)
        }
    }

    /**
     * Adjust is always called with the entry's token. The other three backends are skipped one by
     * one when the entry has no name for them, so an entry can target any subset of them.
     */
    private fun logSimpleEvent(analysisEvent: AnalysisEvent) {
        Adjust.trackEvent(AdjustEvent(analysisEvent.adjust))
        analysisEvent.appMetrica?.let {
            reportMetricaIfNotDebug(it)
        }
        analysisEvent.facebook?.let {
            facebookLogger.logEvent(it)
        }
        analysisEvent.firebase?.let {
            // Bundle.EMPTY is used because simple events carry no parameters.
            firebaseAnalytics.logEvent(it, Bundle.EMPTY)
        }
    }

    private companion object {
        /**
         * There are one million micros in one currency unit. Play Billing's priceAmountMicros and
         * AppMetrica's revenue builder both use this scale.
         */
        const val MICROS = 1000000
    }
}

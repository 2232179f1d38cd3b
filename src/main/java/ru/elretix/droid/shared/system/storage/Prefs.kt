/*
 * Stores settings and session data in two private SharedPreferences files: a user file (current
 * user, reader settings, last audiobook, first-launch flag, books filter, fast sale) and an app
 * file (base URL, URL sources, subscription state and prices, saved users, unsent book events,
 * survey and review data). Booleans, longs and plain strings are stored directly. Objects and
 * lists are written as JSON with the injected Gson and parsed again on every read. Most object
 * getters catch parse failures and return a default or null instead of throwing. The androidx edit
 * helper used by every setter applies changes asynchronously.
 */
package ru.elretix.droid.shared.system.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BooksFilter
import ru.elretix.droid.shared.entity.ReaderProperties
import ru.elretix.droid.shared.entity.Sale
import ru.elretix.droid.shared.entity.SavedPlayedBook
import ru.elretix.droid.shared.entity.SubscriptionPrices
import ru.elretix.droid.shared.entity.UnsentBookEvent
import ru.elretix.droid.shared.entity.User

class Prefs(private val context: Context, private val gson: Gson) {

    /**
     * Lazy, so each preference file is opened on first use of a property that needs it, not when
     * Prefs is built.
     */
    private val userPrefs by lazy { getSharedPreferences(USER_DATA) }
    private val appPrefs by lazy { getSharedPreferences(APP_DATA) }

    private fun getSharedPreferences(name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Parses the stored user JSON on every call, so a missing key or a stored JSON null both give
     * false.
     */
    val isLoggedIn: Boolean
        get() = user != null

    /**
     * The same default is returned when the key is absent and when getString yields null.
     */
    var baseUrl: String
        get() = appPrefs.getString(KEY_BASE_URL, "http://api.library.example/") ?: "http://api.library.example/"
        set(value) = appPrefs.edit {
            putString(KEY_BASE_URL, value)
        }

    var urlSources: List<String>
        get() = runCatching {
            gson.fromJson(
                appPrefs.getString(
                    KEY_URL_SOURCES,
                    null
                ), Array<String>::class.java
            ).toList()
        }
            .getOrElse { Constants.DEFAULT_SOURCE_URLS }
        set(value) = appPrefs.edit {
            putString(KEY_URL_SOURCES, gson.toJson(value))
        }

    /**
     * Falls back to an empty list when nothing is stored or the JSON cannot be parsed into an
     * array of events.
     */
    var booksWithNoSentStat: List<UnsentBookEvent>
        get() = runCatching {
            gson.fromJson(
                appPrefs.getString(
                    KEY_BOOKS_WITH_NO_SENT_STAT,
                    null
                ), Array<UnsentBookEvent>::class.java
            ).toList()
        }
            .getOrElse { listOf() }
        set(value) = appPrefs.edit {
            putString(KEY_BOOKS_WITH_NO_SENT_STAT, gson.toJson(value))
        }

    /**
     * Writing null through putString removes the key, so the next read returns null again.
     */
    var customerId: String?
        get() = appPrefs.getString(KEY_CUSTOMER_ID, null)
        set(value) = appPrefs.edit { putString(KEY_CUSTOMER_ID, value) }

    var isUnlimitedSubscriptionActive: Boolean
        get() = appPrefs.getBoolean(KEY_UNLIMITED_SUBSCRIPTION_ACTIVE, false)
        set(value) = appPrefs.edit { putBoolean(KEY_UNLIMITED_SUBSCRIPTION_ACTIVE, value) }

    var subscriptionPrices: SubscriptionPrices
        get() = kotlin.runCatching {
            // The !! turns a null result from a missing key into an exception, which routes the
            // getter to SubscriptionPrices.default().
            gson.fromJson(appPrefs.getString(KEY_SUBSCRIPTION_PRICES, null), SubscriptionPrices::class.java)!!
        }.getOrElse { SubscriptionPrices.default() }
        set(value) = appPrefs.edit { putString(KEY_SUBSCRIPTION_PRICES, gson.toJson(value)) }

    var isTrialAccepted: Boolean
        get() = appPrefs.getBoolean(KEY_IS_TRIAL_ACCEPTED, false)
        set(value) = appPrefs.edit { putBoolean(KEY_IS_TRIAL_ACCEPTED, value) }

    var isTicketActive: Boolean
        get() = appPrefs.getBoolean(KEY_SIMPLE_SUBSCRIPTION_ACTIVE, false)
        set(value) = appPrefs.edit { putBoolean(KEY_SIMPLE_SUBSCRIPTION_ACTIVE, value) }

    /**
     * Same pattern as subscriptionPrices: a missing or unparsable value yields a fresh
     * ReaderProperties().
     */
    var readerProperties: ReaderProperties
        get() = runCatching {
            gson.fromJson(
                userPrefs.getString(KEY_READER_PROPERTIES, null),
                ReaderProperties::class.java
            )!!
        }
            .getOrElse { ReaderProperties() }
        set(value) = userPrefs.edit {
            putString(KEY_READER_PROPERTIES, gson.toJson(value))
        }

    /**
     * Unlike the getters above, there is no !! here, so a missing key gives null. Setting null
     * writes the JSON text null, which also reads back as null and makes isLoggedIn false.
     */
    var user: User?
        get() = runCatching {
            gson.fromJson(
                userPrefs.getString(KEY_USER, null),
                User::class.java
            )
        }.getOrNull()
        set(value) = userPrefs.edit {
            putString(KEY_USER, gson.toJson(value))
        }

    /**
     * The saved-users list lives in the app file, while the current user is in the user file.
     */
    var users: List<User>
        get() = runCatching {
            gson.fromJson(
                appPrefs.getString(KEY_SAVED_USERS, null),
                Array<User>::class.java
            ).toList()
        }
            .getOrElse { emptyList() }
        set(value) = appPrefs.edit {
            putString(KEY_SAVED_USERS, gson.toJson(value))
        }

    var lastSavedBook: SavedPlayedBook?
        get() = runCatching {
            gson.fromJson(
                userPrefs.getString(KEY_SAVED_AUDIOBOOK, null),
                SavedPlayedBook::class.java
            )
        }.getOrNull()
        set(value) = userPrefs.edit {
            putString(KEY_SAVED_AUDIOBOOK, gson.toJson(value))
        }

    /**
     * Defaults to true until a caller explicitly stores false.
     */
    var isFirstLaunch: Boolean
        get() = userPrefs.getBoolean(KEY_IS_FIRST_LAUNCH, true)
        set(value) = userPrefs.edit {
            putBoolean(KEY_IS_FIRST_LAUNCH, value)
        }

    var myBooksFilter: BooksFilter
        get() = runCatching {
            // The default passed to getString is DATE already serialized, so a missing key parses
            // to DATE. A parse failure also ends up as DATE.
            gson.fromJson(
                userPrefs.getString(
                    KEY_BOOKS_FILTER,
                    gson.toJson(BooksFilter.DATE)
                ), BooksFilter::class.java
            )
        }
            .getOrElse { BooksFilter.DATE }
        set(value) = userPrefs.edit {
            putString(KEY_BOOKS_FILTER, gson.toJson(value))
        }

    var isSurveySent: Boolean
        get() = appPrefs.getBoolean(KEY_SURVEY_SENT, false)
        set(value) = appPrefs.edit {
            putBoolean(KEY_SURVEY_SENT, value)
        }

    var surveyLastShowedTimestamp: Long
        get() {
            // Zero means never set. On the first read the current time is stored and returned, so
            // the interval starts at that read. For example, a first read at time T stores T, and
            // later reads return T until the setter writes a new value.
            var value = appPrefs.getLong(KEY_SURVEY_LAST_SHOWED_TIMESTAMP, 0)
            if (value == 0L) {
                value = System.currentTimeMillis()
                appPrefs.edit {
                    putLong(KEY_SURVEY_LAST_SHOWED_TIMESTAMP, value)
                }
            }
            return value
        }
        set(value) = appPrefs.edit {
            putLong(KEY_SURVEY_LAST_SHOWED_TIMESTAMP, value)
        }

    /**
     * There is no runCatching here. A missing key gives null because Gson returns null for null
     * input.
     */
    var lastFastSale: Sale?
        get() = gson.fromJson(userPrefs.getString(KEY_FAST_SALE, null), Sale::class.java)
        set(value) = userPrefs.edit {
            putString(KEY_FAST_SALE, gson.toJson(value))
        }

    var reviewLastShowedTimestamp: Long
        get() {
            // Same lazy initialisation as surveyLastShowedTimestamp: a stored zero is replaced by
            // the current time on read.
            var value = appPrefs.getLong(KEY_LAST_REVIEW_SHOWED, 0)
            if (value == 0L) {
                value = System.currentTimeMillis()
                appPrefs.edit {
                    putLong(KEY_LAST_REVIEW_SHOWED, value)
                }
            }
            return value
        }
        set(value) = appPrefs.edit {
            putLong(KEY_LAST_REVIEW_SHOWED, value)
        }

    companion object {
        /**
         * These two constants name the preference files. The KEY_ constants are only unique within
         * the file each property uses.
         */
        private const val USER_DATA = "user_data"
        private const val APP_DATA = "app_data"
        private const val KEY_SAVED_USERS = "key_app_saved_users"
        private const val KEY_USER = "key_app_user"
        private const val KEY_SAVED_AUDIOBOOK = "key_saved_book"
        private const val KEY_BASE_URL = "key_base_url"
        private const val KEY_URL_SOURCES = "key_url_sources"
        private const val KEY_CUSTOMER_ID = "customer_id"
        private const val KEY_UNLIMITED_SUBSCRIPTION_ACTIVE = "key_unlimited_sub_active"
        private const val KEY_SUBSCRIPTION_PRICES = "key_sub_prices"
        private const val KEY_IS_TRIAL_ACCEPTED = "key_is_trial_accepted"
        private const val KEY_BOOKS_WITH_NO_SENT_STAT = "key_books_with_no_sent_stat"
        private const val KEY_SIMPLE_SUBSCRIPTION_ACTIVE = "key_simple_sub_active"
        private const val KEY_READER_PROPERTIES = "key_reader_properties"
        private const val KEY_IS_FIRST_LAUNCH = "key_is_first_launch"
        private const val KEY_BOOKS_FILTER = "key_books_filter"
        private const val KEY_SURVEY_SENT = "key_survey_sent"
        private const val KEY_SURVEY_LAST_SHOWED_TIMESTAMP = "key_survey_last_showed_timestamp"
        private const val KEY_LAST_REVIEW_SHOWED = "key_last_review_showed"
        private const val KEY_FAST_SALE = "key_fast_sale"
    }
}

/*
 * Holds app-wide constants in nested objects: paging size, unit conversions, deep-link query keys
 * and type values, content types, date patterns, group, target and subscription type strings, and
 * backend URLs. TargetType is the one member with behaviour. It is an enum that Gson fills from
 * JSON through its SerializedName values. It also travels between Android components as a
 * Parcelable, carried by its constant name.
 */
package ru.elretix.droid.shared

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

object Constants {

    object Paging {
        const val PAGE_ITEMS_COUNT = 15
    }

    object DataSize {
        /**
         * 1024 * 1024 = 1,048,576 bytes, so sizes are converted with binary megabytes, not decimal
         * ones.
         */
        const val BYTES_IN_MEGABYTE = 1024 * 1024
        const val MEGABYTES_IN_GIGABYTE = 1024
    }

    object Duration {
        const val SECONDS_IN_MINUTE = 60
        const val MINUTES_IN_HOUR = 60
        /**
         * Derived from the two values above: 60 * 60 = 3600.
         */
        const val SECONDS_IN_HOUR = SECONDS_IN_MINUTE * MINUTES_IN_HOUR
        const val MILLISECONDS_IN_SECOND = 1000
    }

    const val SEARCH_DELAY = 500L

    object Auth {
        const val SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
    }


    object Deeplink {

        /**
         * Query parameter names read from a deep link; the Types values below are what the "type"
         * parameter is compared against.
         */
        object Query {
            const val TYPE = "type"
            const val ID = "id"
        }

        object Types {
            const val AUTH = "auth"
            const val LINK = "link"
            const val AUDIOBOOK = "audiobook"
            const val BOOK = "book"
            const val AUTHOR = "author"
            const val SELECTION = "selection"
            const val SERIES = "series"
            const val GROUP = "group"
            const val CATEGORY = "category"
            const val SUBSCRIPTION = "subscription"
            const val INVITE = "invite"
            const val PROMO = "promocode"


        }
    }

    object ContentTypes {
        const val Jpg = "image/jpeg"
        const val TEXT = "text/plain"
    }

    object DateFormats {
        const val DAY_MONTH_YEAR = "d MMM yyyy"
        const val DAY_MONTH_YEAR_FULL = "d MMMM yyyy"
        const val BIRTH_DATE = "yyyy-MM-dd"
    }

    object GroupTypes {
        const val Tags = "tag"
        const val Category = "category"
        const val Series = "Series"
        const val Genre = "genre"
    }

    object TargetTypes {
        const val Book = "Book"
        const val Author = "Author"
        const val Selection = "Selection"
        const val Audiobook = "Audiobook"
        const val Series = "Series"
        const val Group = "Group"
        const val Subscription = "Subscription"
        const val Review = "Review"
    }

    object SubscriptionTypes {
        const val UNLIMITED = "unlimited"
        const val TICKET = "ticket"
    }

    /**
     * Most constants pass an empty networkValue, and News, Genre and Banner take the "" default,
     * so only Audiobook, Subscription and Book carry a non-empty one; JSON mapping goes through
     * SerializedName, not networkValue.
     */
    enum class TargetType(val networkValue: String = "") : Parcelable {
        @SerializedName("Author")
        Author(""),

        @SerializedName("Selection")
        Selection(""),

        @SerializedName("Category")
        Category(""),

        @SerializedName("Series")
        Series(""),

        @SerializedName("Audiobook")
        Audiobook("Audiobook"),

        @SerializedName("Subscription")
        Subscription("Subscription"),

        @SerializedName("Review")
        Review(""),

        @SerializedName("Group")
        Group(""),

        @SerializedName("News")
        News,

        @SerializedName("Genre")
        Genre,

        @SerializedName("Banner")
        Banner,

        @SerializedName("Book")
        Book("Book");


        /**
         * Only a plain string is written to the parcel, so no special contents flags are reported.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Only the constant's name is written, so createFromParcel must read exactly one string
         * back in the same position.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
        }

        /**
         * Android looks up a static field named CREATOR to rebuild Parcelables, which this named
         * companion object provides.
         */
        companion object CREATOR : Parcelable.Creator<TargetType> {
            override fun createFromParcel(parcel: Parcel): TargetType {
                // A null string fails at !!, and a name that matches no constant makes valueOf
                // throw IllegalArgumentException, so the parcel must have been written by
                // writeToParcel.
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<TargetType?> {
                return arrayOfNulls(size)
            }
        }
    }

    object LikeTypes {
        const val Like = "like"
        const val Dislike = "dislike"
    }

    object Urls {
        const val POLICY = "https://books-one.example/confidential"
        const val CONTACT_MAIL = "support@books-two.example"
        /**
         * Ends with "?" so that mailto query parameters such as subject or body can be appended
         * directly.
         */
        const val CONTACT_MAIL_TO = "mailto:support@books-two.example?"
    }

    const val SNACK_BAR_MAX_LINES = 5

    /**
     * An ordered list held in a plain val, because listOf is not a compile-time constant.
     */
    val DEFAULT_SOURCE_URLS = listOf(
        "https://api.books-one.example/sources/",
        "https://api.books-two.example/sources/",
        "http://api.books-three.example/sources/",
        "http://203.0.113.10:218/sources/"
    )
}

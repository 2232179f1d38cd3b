/*
 * Holds the helpers the mappers share: parsing a likes count from JSON, formatting a duration
 * given in seconds, and converting between book content types and target types.
 */
@file:JvmName("ExtensionsKt")

package ru.elretix.droid.shared.converters

import com.google.gson.Gson
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookContentType
import ru.elretix.droid.shared.entity.Like

// Parses the string form of the value as a Like; 0 when it can't be parsed or has no count
fun Any?.parseLikesCount(gson: Gson) = runCatching {
    gson.fromJson(this.toString(), Like::class.java)
}.getOrNull()?.like ?: 0

fun Long?.getPrettyDurationFromSeconds(): String =
    if (this == null) "0 м." else {
        // Example: 3725 seconds gives 1 hour and 62 - 60 = 2 minutes, shown as "1 ч. 2 мин." with
        // the seconds dropped. 125 seconds gives 0 hours, so it is shown as "2 мин. 5 сек.".
        val hourLong = this / 3600
        val minutes = this / 60 - hourLong * 60
        if (hourLong == 0L) "$minutes мин. ${this - (minutes * 60)} сек."
        else "$hourLong ч. $minutes мин."
    }


fun BookContentType.getTargetType() = when (this) {
    BookContentType.AUDIO -> Constants.TargetType.Audiobook
    BookContentType.TEXT -> Constants.TargetType.Book
}

/**
 * Every target type other than Audiobook maps to TEXT.
 */
fun Constants.TargetType.getBookContentType() = when (this) {
    Constants.TargetType.Audiobook -> BookContentType.AUDIO
    else -> BookContentType.TEXT
}

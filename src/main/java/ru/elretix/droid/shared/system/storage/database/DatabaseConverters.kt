/*
 * Converts entity fields that SQLite cannot hold directly to TEXT and back for Room. Most types go
 * through Gson as JSON, while BookContentType is stored by its enum constant name. The readers
 * treat bad input differently: authors, prices and chapters let a Gson parse error escape; review,
 * target type, download state and files return null; review models return an empty list; and
 * content type falls back to AUDIO. Writers of nullable values store the JSON text null, which the
 * matching readers turn back into null.
 */
package ru.elretix.droid.shared.system.storage.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookContentType
import ru.elretix.droid.shared.entity.BookDownloadState
import ru.elretix.droid.shared.entity.BookFile
import ru.elretix.droid.shared.entity.BookPart
import ru.elretix.droid.shared.entity.IdName
import ru.elretix.droid.shared.entity.Prices
import ru.elretix.droid.shared.entity.review.ReviewNetwork
import ru.elretix.droid.shared.system.storage.database.model.BookReviewLocalModel

class DatabaseConverters {
   /**
    * One default-configured Gson is reused by every conversion on this instance.
    */
   private val gson: Gson = GsonBuilder().create()

   @TypeConverter
   fun fromAuthors(list: List<IdName>): String = gson.toJson(list)

   /**
    * Reads the JSON as an array and copies it to a list; malformed text throws out of this call.
    */
   @TypeConverter
   fun toAuthors(json: String): List<IdName> = gson.fromJson(json, Array<IdName>::class.java).toList()

   @TypeConverter
   fun fromPrices(prices: Prices): String = gson.toJson(prices)

   @TypeConverter
   fun toPrices(json: String): Prices = gson.fromJson(json, Prices::class.java)

   @TypeConverter
   fun fromReview(review: ReviewNetwork?): String = gson.toJson(review)

   @TypeConverter
   fun toReview(json: String): ReviewNetwork? = runCatching { gson.fromJson(json, ReviewNetwork::class.java) }.getOrNull()

   @TypeConverter
   fun fromTargetType(targetType: Constants.TargetType?): String = gson.toJson(targetType)

   @TypeConverter
   fun toTargetType(json: String): Constants.TargetType? = runCatching { gson.fromJson(json, Constants.TargetType::class.java) }.getOrNull()

   @TypeConverter
   fun fromBookContentType(bookContentType: BookContentType): String = bookContentType.name

   /**
    * valueOf throws for any name that is not one of the constants, for example a renamed enum
    * value, and that case yields AUDIO.
    */
   @TypeConverter
   fun toBookContentType(json: String): BookContentType = runCatching { BookContentType.valueOf(json) }.getOrElse { BookContentType.AUDIO }

   @TypeConverter
   fun fromBookChapters(list: List<BookPart>): String = gson.toJson(list)

   @TypeConverter
   fun toBookChapters(json: String): List<BookPart> = gson.fromJson(json, Array<BookPart>::class.java).toList()

   @TypeConverter
   fun fromBookFilesString(list: List<BookFile>?): String = gson.toJson(list)

   /**
    * A stored null makes Gson return no array, so toList throws inside runCatching and the result
    * is null, the same as for malformed JSON.
    */
   @TypeConverter
   fun toBookFilesString(json: String): List<BookFile>? {
      return runCatching {
         gson.fromJson(json, Array<BookFile>::class.java).toList()
      }.getOrNull()
   }

   @TypeConverter
   fun fromBookReviewLocalModels(models: List<BookReviewLocalModel>): String = gson.toJson(models)

   /**
    * Unlike the files reader, any failure here, including a stored null, gives an empty list, so
    * callers never get null.
    */
   @TypeConverter
   fun toBookReviewLocalModels(json: String): List<BookReviewLocalModel> {
      return runCatching {
         gson.fromJson(json, Array<BookReviewLocalModel>::class.java).toList()
      }.getOrElse { emptyList() }
   }

   @TypeConverter
   fun fromBookDownloadState(state: BookDownloadState?): String = gson.toJson(state)

   @TypeConverter
   fun toBookDownloadState(json: String): BookDownloadState? = runCatching { gson.fromJson(json, BookDownloadState::class.java) }.getOrNull()
}

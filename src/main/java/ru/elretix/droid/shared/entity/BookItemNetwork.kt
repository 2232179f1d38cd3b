/*
 * Holds one book entry as loaded from the network, stored in the Room table
 * books_item_presentation and passed between Android components as a Parcelable. The derived
 * members isActionable, isWithDiscount and priceText work from the availability, purchase, sku and
 * price fields to decide what the item's action shows. writeToParcel and the nested Creator must
 * keep the same field order and encoding, since the reader has no field names to go by.
 */
package ru.elretix.droid.shared.entity

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan

import androidx.core.content.ContextCompat
import androidx.room.Entity
import androidx.room.PrimaryKey

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.R

@Entity(tableName = "books_item_presentation")
data class BookItemNetwork(
  @PrimaryKey val bookId: Int,
  val imageUrl: String,
  val title: String,
  val authors: List<IdName>,
  val actors: String?,
  val rating: Int,
  val reviews: Int,
  val hasAudio: Boolean,
  val hasText: Boolean,
  val isPurchased: Boolean,
  val price: Prices,
  val index: Int,
  val isLiked: Boolean,
  val purchasedMs: Long? = null,
  val type: Constants.TargetType,
  val isAvailable: Boolean,
  val isNew: Boolean = false,
  val ratingText: String? = null,
  val sku: String?,
) : Parcelable {

  /**
   * Unavailable items are never actionable; an available item whose sku equals this literal is
   * actionable only once purchased, and any other available item always is.
   */
  val isActionable: Boolean
    get() = if (!isAvailable) false else if (sku == "com.elretix.bookstore.free") isPurchased else true

  /**
   * Compares the rur amounts exactly and ignores purchased items, so an unpurchased item priced
   * current 150 against original 200 gives true.
   */
  fun isWithDiscount() = !isPurchased && (price.android.current.rur != price.android.original.rur)

  /**
   * Available items get an action label picked by type; otherwise the label shows the price, with
   * each amount converted by toInt before formatting.
   */
  fun priceText(context: Context): CharSequence {
    return if (isAvailable) {
      context.getString(
        when (type) {
          Constants.TargetType.Audiobook -> R.string.item_book_listen
          else -> R.string.read
        }
      )
    } else {
      val originalPrice = price.android.original.rur.toInt().toString()
      if (price.android.current.rur != price.android.original.rur) {
        SpannableString(
          context.getString(
            R.string.price_with_discount,
            originalPrice,
            price.android.current.rur.toInt().toString()
          )
        ).apply {
          // Original price is struck through and tinted
          val span = ForegroundColorSpan(ContextCompat.getColor(context, R.color.priceDiscount))
          // Both spans cover only the first originalPrice.length characters, so
          // price_with_discount must begin with the original price or the wrong text gets styled.
          setSpan(StrikethroughSpan(), 0, originalPrice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
          setSpan(span, 0, originalPrice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
      } else context.getString(R.string.price_text, originalPrice)
    }
  }

  fun match(id: Int, type: Constants.TargetType) = bookId == id && this.type == type

  override fun describeContents() = 0

  /**
   * The field order must match createFromParcel; authors go as a count then each entry, and
   * purchasedMs as a 0 or 1 flag followed by the long only when present.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    with(dest) {
      writeInt(bookId)
      writeString(imageUrl)
      writeString(title)
      writeInt(authors.size)
      authors.forEach {
        it.writeToParcel(dest, flags)
      }
      writeString(actors)
      writeInt(rating)
      writeInt(reviews)
      writeInt(if (hasAudio) 1 else 0)
      writeInt(if (hasText) 1 else 0)
      writeInt(if (isPurchased) 1 else 0)
      price.writeToParcel(dest, flags)
      writeInt(index)
      writeInt(if (isLiked) 1 else 0)
      if (purchasedMs == null) {
        writeInt(0)
      } else {
        writeInt(1)
        writeLong(purchasedMs)
      }
      type.writeToParcel(dest, flags)
      writeInt(if (isAvailable) 1 else 0)
      writeInt(if (isNew) 1 else 0)
      writeString(ratingText)
      writeString(sku)
    }
  }

  class Creator : Parcelable.Creator<BookItemNetwork> {
    override fun createFromParcel(source: Parcel): BookItemNetwork {
      // Reads fields in the writeToParcel order; imageUrl and title are asserted non-null, and an
      // author count of 0 gives an empty list because 1..0 is empty.
      return BookItemNetwork(
        bookId = source.readInt(),
        imageUrl = source.readString()!!,
        title = source.readString()!!,
        authors = (1..source.readInt()).map { IdName.CREATOR.createFromParcel(source) }.toList(),
        actors = source.readString(),
        rating = source.readInt(),
        reviews = source.readInt(),
        hasAudio = source.readInt() != 0,
        hasText = source.readInt() != 0,
        isPurchased = source.readInt() != 0,
        price = Prices.CREATOR.createFromParcel(source),
        index = source.readInt(),
        isLiked = source.readInt() != 0,
        purchasedMs = if (source.readInt() == 0) null else source.readLong(),
        type = Constants.TargetType.CREATOR.createFromParcel(source),
        isAvailable = source.readInt() != 0,
        isNew = source.readInt() != 0,
        ratingText = source.readString(),
        sku = source.readString(),
      )
    }

    override fun newArray(size: Int): Array<out BookItemNetwork?> {
      return arrayOfNulls(size)
    }

  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BookItemNetwork> = Creator()
  }
}

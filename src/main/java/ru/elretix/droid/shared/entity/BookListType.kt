/*
 * Sends a book list kind, currently only EditorsChoice, through a Parcel as its constant name.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

enum class BookListType : Parcelable {

  EditorsChoice;

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(name)
  }

  class Creator : Parcelable.Creator<BookListType> {
    /**
     * valueOf throws when the parceled name matches no constant, so renaming a constant breaks
     * reading parcels written under the old name.
     */
    override fun createFromParcel(source: Parcel): BookListType = valueOf(source.readString()!!)
    override fun newArray(size: Int): Array<BookListType?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BookListType> = Creator()
  }
}

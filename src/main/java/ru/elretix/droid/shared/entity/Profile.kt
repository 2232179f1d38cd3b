/*
 * Packs an id plus optional name, surname, pictures, birthday and email into an Android Parcel and
 * rebuilds it from one. writeToParcel and CREATOR.createFromParcel must handle fields in the same
 * order, or every later field is misread.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

data class Profile(
    val id: Int,
    val name: String?,
    val surname: String?,
    val pictures: Pictures?,
    val birthday: String?,
    val email: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(surname)
        // pictures may be null, so an int flag goes first: 0 means nothing follows, and 1 means
        // the Pictures fields are written inline and read back with Pictures.CREATOR.
        if (pictures == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            pictures.writeToParcel(parcel, flags)
        }
        parcel.writeString(birthday)
        parcel.writeString(email)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Profile> = object : Parcelable.Creator<Profile> {
            // Arguments are evaluated top to bottom, which mirrors the write order exactly.
            override fun createFromParcel(parcel: Parcel) = Profile(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Pictures.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<Profile?> {
                return arrayOfNulls(size)
            }
        }
    }
}

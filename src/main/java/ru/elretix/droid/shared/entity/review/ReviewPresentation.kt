/*
 * Carries a review for display and lets Android pass it between components by writing it to a
 * Parcel field by field and rebuilding it through CREATOR.
 */
package ru.elretix.droid.shared.entity.review

import android.os.Parcel
import android.os.Parcelable

import ru.elretix.droid.shared.Constants

data class ReviewPresentation(
        val id: Int,
        val avatarUrl: String?,
        val authorName: String,
        val text: String,
        val rating: Int,
        val targetId: Int,
        val isOwn: Boolean,
        val targetType: Constants.TargetType
) : Parcelable {

    /**
     * Fields go in by position only, so this order must match the reads in createFromParcel
     * exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(avatarUrl)
        parcel.writeString(authorName)
        parcel.writeString(text)
        parcel.writeInt(rating)
        parcel.writeInt(targetId)
        // The Boolean is stored as 1 or 0 and read back as true for any nonzero value.
        parcel.writeInt(if (isOwn) 1 else 0)
        targetType.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ReviewPresentation> {
        override fun createFromParcel(parcel: Parcel): ReviewPresentation {
            return ReviewPresentation(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    Constants.TargetType.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ReviewPresentation?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReviewPresentation> = Creator()
    }

}

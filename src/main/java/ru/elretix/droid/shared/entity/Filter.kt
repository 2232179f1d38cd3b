/*
 * Filter and sort options, made Parcelable by writing each constant's name as a string and reading
 * it back with valueOf.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

enum class Filter : Parcelable {
    AUDIO, AUDIO_AND_TEXT, EPUB, RUS, ENG, DEFAULT, POPULAR, RATING, DATE;

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    class Creator : Parcelable.Creator<Filter> {
        override fun createFromParcel(parcel: Parcel): Filter {
            // A null string fails at the !! check, and a name matching no constant makes valueOf
            // throw.
            return Filter.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Filter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Filter> = Creator()
    }
}
